// Stand-in for Minecraft's PackMetadataSection: the "pack" section of pack.mcmeta, encoded as the game writes it.
package net.minecraft.server.packs.metadata.pack;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.metadata.MetadataSectionType;
import net.minecraft.util.InclusiveRange;

public record PackMetadataSection(Component description, InclusiveRange<PackFormat> supportedFormats) {
    public static final MetadataSectionType<PackMetadataSection> CLIENT_TYPE = new MetadataSectionType<>("pack",
            new Codec<>() {
                @Override
                public DataResult<JsonElement> encodeStart(JsonOps ops, PackMetadataSection section) {
                    JsonObject json = new JsonObject();
                    json.addProperty("description", section.description().getString());
                    json.add("min_format", format(section.supportedFormats().minInclusive()));
                    json.add("max_format", format(section.supportedFormats().maxInclusive()));
                    return DataResult.success(json);
                }

                /** Reads the description only: the stand-in game takes a pack of any format. */
                @Override
                public DataResult<PackMetadataSection> parse(JsonOps ops, JsonElement input) {
                    JsonElement description = input.getAsJsonObject().get("description");
                    // supportedFormats is null on every parsed section, and a JSON text object
                    // becomes its raw JSON as literal text, where the game decodes it as a
                    // component.
                    return DataResult.success(new PackMetadataSection(Component.literal(
                            description.isJsonPrimitive() ? description.getAsString() : description.toString()), null));
                }
            });

    private static JsonElement format(PackFormat format) {
        if (format.minor() == 0) {
            return new JsonPrimitive(format.major());
        }
        JsonArray array = new JsonArray();
        array.add(format.major());
        array.add(format.minor());
        return array;
    }
}
