// Stand-in for Minecraft's AbstractPackResources: a pack that reads its metadata sections from its pack.mcmeta.
package net.minecraft.server.packs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import net.minecraft.server.packs.metadata.MetadataSectionType;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractPackResources implements PackResources {
    private final PackLocationInfo location;

    protected AbstractPackResources(PackLocationInfo location) {
        this.location = location;
    }

    @Override
    public <T> @Nullable T getMetadataSection(MetadataSectionType<T> type) throws IOException {
        IoSupplier<InputStream> resource = getRootResource("pack.mcmeta");
        if (resource == null) {
            return null;
        }
        try (Reader reader = new InputStreamReader(resource.get(), StandardCharsets.UTF_8)) {
            JsonObject metadata = JsonParser.parseReader(reader).getAsJsonObject();
            // A section that fails to parse throws here; the game logs the error and returns null.
            return metadata.has(type.name()) ? type.codec().parse(JsonOps.INSTANCE, metadata.get(type.name())).getOrThrow() : null;
        }
    }

    @Override
    public PackLocationInfo location() {
        return location;
    }
}
