package com.mg37.texturemixer.gui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mg37.texturemixer.compat.Json;
import com.mg37.texturemixer.mixin.TextureAtlasAccessor;
import com.mg37.texturemixer.preview.ModelPreviewRenderState.RenderQuad;
import com.mg37.texturemixer.preview.PreviewRenderers;
import com.mg37.texturemixer.util.Ids;
import com.mg37.texturemixer.util.Images;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntUnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Builds the preview quads of a block or item model from one pack, reading what the pack lacks from the loaded
 * resources; positions are in block units (0..1).
 */
public final class ModelMeshBuilder {
    /** Guards parent chains, texture variables and nested item definitions against loops. */
    private static final int MAX_DEPTH = 32;
    /** Tint of a block face with a tint index (plains grass), as no biome is at hand. */
    private static final int BLOCK_TINT = 0xFF91BD59;
    /**
     * The side order down, up, north, south, west, east is shared by CORNERS, NORMALS and the
     * cases of defaultUv, so all four must be kept in step; index 3 is south.
     */
    private static final String[] FACES = {"down", "up", "north", "south", "west", "east"};
    /** Per face, its four corners (bit 0, 1, 2: x, y, z taken from "to" instead of "from"), in the game's order. */
    private static final int[][] CORNERS = {{4, 0, 1, 5}, {2, 6, 7, 3}, {3, 1, 0, 2}, {6, 4, 5, 7}, {2, 0, 4, 6}, {7, 5, 1, 3}};
    /**
     * Per side, its outward normal before any turn is applied.
     */
    private static final float[][] NORMALS = {{0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};

    private final PackLookup pack;
    /**
     * The fallback for files the pack lacks; a null id reads the loaded resources as a whole.
     */
    private final PackLookup loaded = PackLookup.of(null);
    /**
     * One entry per texture file, so each file is loaded at most once per builder.
     */
    private final Map<Identifier, Texture> textures = new HashMap<>();
    private @Nullable Map<String, byte[]> entityModels;

    public ModelMeshBuilder(PackLookup pack) {
        this.pack = pack;
    }

    /** Where a texture is drawn from: the texture to bind and the uv rectangle of its (first) frame in it. */
    private record Texture(Identifier id, float u0, float v0, float u1, float v1, boolean translucent) {}

    /** Entity model files mounted in the preview pack while {@link #buildBlock} runs; null mounts none. */
    public ModelMeshBuilder blockEntityModels(@Nullable Map<String, byte[]> files) {
        entityModels = files;
        return this;
    }

    /** The block's first variant, or the multipart parts that apply by default; empty when no model is found. */
    public List<RenderQuad> buildBlock(String namespace, String name) {
        List<RenderQuad> quads = new ArrayList<>();
        // The entity model files are mounted only while the block is read, and only when some were
        // given.
        if (entityModels == null) addBlock(quads, namespace, name);
        else PreviewRenderers.withModelFiles(entityModels, () -> addBlock(quads, namespace, name));
        return quads;
    }

    private void addBlock(List<RenderQuad> quads, String namespace, String name) {
        JsonObject state = json(namespace, "blockstates/" + name + ".json");
        if (state == null) return;
        if (state.get("variants") instanceof JsonObject variants) {
            // Only the first variant key is drawn, and first() takes the first entry of a weighted
            // list.
            variants.entrySet().stream().findFirst().ifPresent(entry -> addVariant(quads, first(entry.getValue())));
        } else if (state.get("multipart") instanceof JsonArray parts) {
            for (JsonElement part : parts) {
                // A part without "when" always applies; a part with one applies only if it holds
                // in the default state.
                if (part instanceof JsonObject object && (!object.has("when") || byDefault(object.get("when")))) {
                    addVariant(quads, first(object.get("apply")));
                }
            }
        }
    }

    public List<RenderQuad> buildItem(String namespace, String name) {
        return buildItem(namespace, name, false);
    }

    /**
     * The item as its definition shows it ({@code inventory}: in the GUI display context), or its
     * {@code models/item} model when it has no definition; empty when no model is found.
     */
    public List<RenderQuad> buildItem(String namespace, String name, boolean inventory) {
        List<RenderQuad> quads = new ArrayList<>();
        JsonObject definition = json(namespace, "items/" + name + ".json");
        if (definition == null) {
            // With no item definition there are no tints, so -1 (opaque white) leaves every face
            // uncoloured.
            addModel(quads, Ids.tryBuild(namespace, "item/" + name), new Matrix4f(), index -> -1);
        } else if (definition.get("model") instanceof JsonObject model) {
            addItemModel(quads, model, inventory, 0);
        }
        return quads;
    }

    /** Follows an item model node (model, special, composite, condition, select, range dispatch) to its models. */
    private void addItemModel(List<RenderQuad> quads, JsonObject node, boolean inventory, int depth) {
        if (depth > MAX_DEPTH) return;
        String model = string(node, "model");
        // "base" is read when "model" is absent.
        if (model == null) model = string(node, "base");
        if (model != null) {
            // A node without tints gets an empty array, so every tint index falls back to white.
            JsonArray tints = node.get("tints") instanceof JsonArray array ? array : new JsonArray();
            addModel(quads, Identifier.tryParse(model), new Matrix4f(), index -> tint(tints, index));
        } else if (node.get("models") instanceof JsonArray models) {
            for (JsonElement child : models) {
                if (child instanceof JsonObject object) addItemModel(quads, object, inventory, depth + 1);
            }
        } else {
            JsonObject next = branch(node, inventory);
            if (next != null) addItemModel(quads, next, inventory, depth + 1);
        }
    }

    /** The branch a preview shows: the GUI case when asked for, else the fallback, the false branch or the first one. */
    private static @Nullable JsonObject branch(JsonObject node, boolean inventory) {
        JsonArray cases = node.get("cases") instanceof JsonArray array ? array
                : node.get("entries") instanceof JsonArray array ? array : new JsonArray();
        // strip() drops any namespace, so "display_context" matches with or without "minecraft:".
        if (inventory && "display_context".equals(strip(string(node, "property")))) {
            for (JsonElement entry : cases) {
                // The "when" value is matched in its JSON text, so both "gui" alone and a list
                // that contains "gui" match.
                if (entry instanceof JsonObject object && object.get("when") != null
                        && object.get("when").toString().contains("\"gui\"") && object.get("model") instanceof JsonObject model) {
                    return model;
                }
            }
        }
        if (node.get("fallback") instanceof JsonObject fallback) return fallback;
        if (node.get("on_false") instanceof JsonObject onFalse) return onFalse;
        // Last resort is the first case's model; null when there are no cases or the first one has
        // no model object.
        return !cases.isEmpty() && cases.get(0) instanceof JsonObject entry && entry.get("model") instanceof JsonObject model
                ? model : null;
    }

    /** An item tint's constant or default color, opaque; white when it has none. */
    private static int tint(JsonArray tints, int index) {
        // -1 is 0xFFFFFFFF, opaque white, which means no tint.
        if (index >= tints.size() || !(tints.get(index) instanceof JsonObject tint)) return -1;
        JsonElement color = tint.has("value") ? tint.get("value") : tint.get("default");
        // Setting the alpha makes a color given without one opaque, e.g. 0x91BD59 becomes
        // 0xFF91BD59.
        return color instanceof JsonPrimitive primitive && primitive.isNumber() ? primitive.getAsInt() | 0xFF000000 : -1;
    }

    private void addVariant(List<RenderQuad> quads, @Nullable JsonObject variant) {
        String model = variant == null ? null : string(variant, "model");
        if (model == null) return;
        // The variant's turn about the block's center: x first, then y, as the game applies them.
        Matrix4f turn = new Matrix4f().translate(0.5f, 0.5f, 0.5f)
                .rotateY((float) Math.toRadians(-number(variant, "y")))
                .rotateX((float) Math.toRadians(-number(variant, "x")))
                .translate(-0.5f, -0.5f, -0.5f);
        // Every tint index of a block face gets the same grass color.
        addModel(quads, Identifier.tryParse(model), turn, index -> BLOCK_TINT);
    }

    /** A model through its parent chain: the nearest elements, or flat layers under item/generated. */
    private void addModel(List<RenderQuad> quads, @Nullable Identifier id, Matrix4f transform, IntUnaryOperator tint) {
        List<JsonObject> chain = new ArrayList<>();
        boolean generated = false;
        // The chain is stored child first. MAX_DEPTH ends a parent loop after 32 models.
        while (id != null && chain.size() < MAX_DEPTH) {
            // The generated parents are never read as files; reaching one switches to flat layers.
            if (id.getNamespace().equals("minecraft") && (id.getPath().equals("item/generated") || id.getPath().equals("builtin/generated"))) {
                generated = true;
                break;
            }
            JsonObject model = json(id.getNamespace(), "models/" + id.getPath() + ".json");
            // A missing parent ends the chain, but the models found so far are still used.
            if (model == null) break;
            chain.add(model);
            String parent = string(model, "parent");
            id = parent == null ? null : Identifier.tryParse(parent);
        }
        Map<String, String> variables = new HashMap<>();
        // Walking from the farthest parent to the child lets a child's texture variables override
        // its parents'.
        for (int i = chain.size() - 1; i >= 0; i--) {
            if (chain.get(i).get("textures") instanceof JsonObject map) {
                map.entrySet().forEach(entry -> {
                    if (entry.getValue() instanceof JsonPrimitive value) variables.put(entry.getKey(), value.getAsString());
                });
            }
        }
        // Model coordinates are in pixels (0..16), so 1/16 turns them into block units, e.g. 16
        // becomes 1.0.
        Matrix4f pixels = new Matrix4f(transform).scale(1 / 16.0f);
        // Because the chain is child first, the nearest model with elements wins, and the parents'
        // elements are ignored; returning here also skips the layers.
        for (JsonObject model : chain) {
            if (model.get("elements") instanceof JsonArray elements) {
                for (JsonElement element : elements) {
                    if (element instanceof JsonObject object) addElement(quads, object, variables, pixels, tint);
                }
                return;
            }
        }
        // Layers are drawn only when the chain reached a generated parent, and they stop at the
        // first missing index.
        for (int layer = 0; generated && variables.containsKey("layer" + layer); layer++) {
            Texture texture = texture(variables, "#layer" + layer);
            if (texture == null) continue;
            // One flat quad facing south, drawn from both sides; later layers lie a little in front.
            float z = 8 + layer * 0.01f;
            // Quads of layers are never marked for culling, as they have no cull face.
            quads.add(quad(texture, pixels, new float[] {0, 16, z, 0, 0, z, 16, 0, z, 16, 16, z},
                    new float[] {0, 0, 0, 1, 1, 1, 1, 0}, NORMALS[3], tint.applyAsInt(layer), false));
        }
    }

    private void addElement(List<RenderQuad> quads, JsonObject element, Map<String, String> variables, Matrix4f pixels,
                            IntUnaryOperator tint) {
        float[] from = floats(element, "from", 3);
        float[] to = floats(element, "to", 3);
        // An element without a box or a faces object draws nothing.
        if (from == null || to == null || !(element.get("faces") instanceof JsonObject faces)) return;
        Matrix4f matrix = new Matrix4f(pixels);
        if (element.get("rotation") instanceof JsonObject rotation) {
            float[] origin = floats(rotation, "origin", 3);
            // Without an origin the element turns about the block's center.
            if (origin == null) origin = new float[] {8, 8, 8};
            float angle = (float) Math.toRadians(number(rotation, "angle"));
            // A missing or unknown axis gives index -1, which is clamped to 0, so the element
            // turns about x.
            int axis = Math.max(0, "xyz".indexOf(String.valueOf(string(rotation, "axis"))));
            // Rescaling stretches the two turned axes back to the block's size.
            float stretch = rotation.get("rescale") instanceof JsonPrimitive rescale && rescale.getAsBoolean()
                    ? 1 / (float) Math.cos(angle) : 1;
            // Translating to the origin, turning, stretching and translating back keeps the origin
            // fixed.
            matrix.translate(origin[0], origin[1], origin[2])
                    .rotate(angle, axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0)
                    .scale(axis == 0 ? 1 : stretch, axis == 1 ? 1 : stretch, axis == 2 ? 1 : stretch)
                    .translate(-origin[0], -origin[1], -origin[2]);
        }
        for (int side = 0; side < FACES.length; side++) {
            if (!(faces.get(FACES[side]) instanceof JsonObject face)) continue;
            Texture texture = texture(variables, string(face, "texture"));
            if (texture == null) continue;
            float[] box = floats(face, "uv", 4);
            if (box == null) box = defaultUv(side, from, to);
            float[] positions = new float[12];
            float[] uvs = new float[8];
            // Face rotations in degrees become quarter turns: 90 gives 1, -90 gives 3 through
            // floorMod, and 45 truncates to 0.
            int turn = Math.floorMod((int) number(face, "rotation") / 90, 4);
            for (int i = 0; i < 4; i++) {
                // Each bit of the corner chooses "from" or "to" on one axis.
                int corner = CORNERS[side][i];
                positions[i * 3] = (corner & 1) == 0 ? from[0] : to[0];
                positions[i * 3 + 1] = (corner & 2) == 0 ? from[1] : to[1];
                positions[i * 3 + 2] = (corner & 4) == 0 ? from[2] : to[2];
                // The face's uv rotation shifts which corner of the uv box each vertex takes.
                int shifted = (i + turn) % 4;
                // Shifted corners 0 and 1 take the left u, 2 and 3 the right; 0 and 3 take the top
                // v. Uvs are divided by 16 into 0..1.
                uvs[i * 2] = (shifted < 2 ? box[0] : box[2]) / 16;
                uvs[i * 2 + 1] = (shifted == 0 || shifted == 3 ? box[1] : box[3]) / 16;
            }
            // A face without tintindex is drawn untinted (-1, white).
            int tintIndex = face.has("tintindex") ? (int) number(face, "tintindex") : -1;
            int color = tintIndex >= 0 ? tint.applyAsInt(tintIndex) : -1;
            quads.add(quad(texture, matrix, positions, uvs, NORMALS[side], color, face.has("cullface")));
        }
    }

    /** The uv box the game gives a face without one: its own outline on the texture. */
    private static float[] defaultUv(int side, float[] from, float[] to) {
        return switch (side) {
            // The down face flips z, e.g. z from 0 to 4 gives v from 12 to 16.
            case 0 -> new float[] {from[0], 16 - to[2], to[0], 16 - from[2]};
            case 1 -> new float[] {from[0], from[2], to[0], to[2]};
            case 2 -> new float[] {16 - to[0], 16 - to[1], 16 - from[0], 16 - from[1]};
            case 3 -> new float[] {from[0], 16 - to[1], to[0], 16 - from[1]};
            case 4 -> new float[] {from[2], 16 - to[1], to[2], 16 - from[1]};
            default -> new float[] {16 - to[2], 16 - to[1], 16 - from[2], 16 - from[1]};
        };
    }

    /** A quad of pixel positions through the matrix, its 0..1 uvs mapped into the texture's frame. */
    private static RenderQuad quad(Texture texture, Matrix4f matrix, float[] positions, float[] uvs, float[] normal,
                                   int color, boolean cull) {
        Vector3f point = new Vector3f();
        for (int i = 0; i < 4; i++) {
            matrix.transformPosition(positions[i * 3], positions[i * 3 + 1], positions[i * 3 + 2], point);
            positions[i * 3] = point.x;
            positions[i * 3 + 1] = point.y;
            positions[i * 3 + 2] = point.z;
            // This maps 0..1 into the frame's rectangle, e.g. a sprite spanning u 0.25..0.5 maps u
            // 0.5 to 0.375.
            uvs[i * 2] = texture.u0() + (texture.u1() - texture.u0()) * uvs[i * 2];
            uvs[i * 2 + 1] = texture.v0() + (texture.v1() - texture.v0()) * uvs[i * 2 + 1];
        }
        // The normal follows the element and variant turns. It is renormalized because the 1/16
        // scale and rescaling change its length.
        Vector3f turned = matrix.transformDirection(new Vector3f(normal[0], normal[1], normal[2])).normalize();
        return new RenderQuad(texture.id(), texture.translucent(), positions, uvs, turned, color, cull);
    }

    /** A texture reference, {@code #variables} resolved; null when it leads nowhere. */
    private @Nullable Texture texture(Map<String, String> variables, @Nullable String reference) {
        // This follows chains of #variables; a chain that is still at a '#' after 32 steps, or
        // that ends at an unknown name, resolves to null.
        for (int i = 0; reference != null && reference.startsWith("#") && i < MAX_DEPTH; i++) {
            reference = variables.get(reference.substring(1));
        }
        Identifier name = reference == null || reference.startsWith("#") ? null : Identifier.tryParse(reference);
        Identifier file = name == null ? null : Ids.tryBuild(name.getNamespace(), "textures/" + name.getPath() + ".png");
        return file == null ? null : textures.computeIfAbsent(file, unused -> load(name, file));
    }

    /** The pack's own PNG as its preview texture, else the live atlas sprite, else the texture file itself. */
    private Texture load(Identifier name, Identifier file) {
        String packId = pack.packId();
        // The pack's own PNG is used only when this pack itself holds the file.
        PackPreviewTextures.Preview own = packId != null && pack.inPack(file) ? PackPreviewTextures.get(packId, file) : null;
        if (own != null) {
            boolean translucent = false;
            // Only the first frame is scanned. Any partly transparent pixel marks the texture
            // translucent; fully clear pixels do not.
            for (int y = 0; y < own.frameHeight() && !translucent; y++) {
                for (int x = 0; x < own.width() && !translucent; x++) {
                    int alpha = Images.argb(own.pixels(), x, y) >>> 24;
                    translucent = alpha > 0 && alpha < 255;
                }
            }
            // v1 limits drawing to the first frame, e.g. 16 / 64 gives 0.25.
            return new Texture(own.texture(), 0, 0, 1, (float) own.frameHeight() / own.height(), translucent);
        }
        // The live block atlas is read through the accessor; its sprite keys are texture names
        // without the "textures/" prefix and without ".png".
        TextureAtlasSprite sprite = Minecraft.getInstance().getTextureManager().getTexture(TextureAtlas.LOCATION_BLOCKS)
                instanceof TextureAtlasAccessor atlas ? atlas.texturemixer$sprites().get(name) : null;
        if (sprite != null) {
            return new Texture(sprite.atlasLocation(), sprite.getU(0), sprite.getV(0), sprite.getU(1), sprite.getV(1), false);
        }
        // As a last resort the whole file is bound as its own texture.
        return new Texture(file, 0, 0, 1, 1, false);
    }

    /** A JSON object from the pack, else from the loaded resources; null when missing or malformed. */
    private @Nullable JsonObject json(String namespace, String path) {
        Identifier file = Ids.tryBuild(namespace, path);
        if (file == null) return null;
        byte[] bytes = pack.read(file);
        if (bytes == null) bytes = loaded.read(file);
        if (bytes == null) return null;
        try {
            return Json.parse(new String(bytes, StandardCharsets.UTF_8)) instanceof JsonObject object ? object : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Whether a multipart condition holds in the default state: every value it asks for allows false or none. */
    private static boolean byDefault(JsonElement when) {
        // A condition that is not an object never holds by default.
        if (!(when instanceof JsonObject condition)) return false;
        if (condition.get("OR") instanceof JsonArray any) {
            for (JsonElement part : any) if (byDefault(part)) return true;
            return false;
        }
        if (condition.get("AND") instanceof JsonArray all) {
            for (JsonElement part : all) if (!byDefault(part)) return false;
            return true;
        }
        for (Map.Entry<String, JsonElement> entry : condition.entrySet()) {
            if (!(entry.getValue() instanceof JsonPrimitive value)) return false;
            // Alternatives are separated by '|', so "none|side" holds but "true" does not.
            List<String> values = List.of(value.getAsString().split("\\|"));
            if (!values.contains("false") && !values.contains("none")) return false;
        }
        return true;
    }

    private static @Nullable JsonObject first(@Nullable JsonElement element) {
        // An empty array or a non-object first entry gives null.
        if (element instanceof JsonArray array) return !array.isEmpty() && array.get(0) instanceof JsonObject object ? object : null;
        return element instanceof JsonObject object ? object : null;
    }

    private static @Nullable String string(JsonObject object, String key) {
        return object.get(key) instanceof JsonPrimitive value && value.isString() ? value.getAsString() : null;
    }

    private static float number(JsonObject object, String key) {
        // A missing or non-numeric value reads as 0, e.g. no rotation.
        return object.get(key) instanceof JsonPrimitive value && value.isNumber() ? value.getAsFloat() : 0;
    }

    private static float @Nullable [] floats(JsonObject object, String key, int size) {
        // An array of the wrong length, or one with a non-number in it, gives null.
        if (!(object.get(key) instanceof JsonArray array) || array.size() != size) return null;
        float[] values = new float[size];
        for (int i = 0; i < size; i++) {
            if (!(array.get(i) instanceof JsonPrimitive value && value.isNumber())) return null;
            values[i] = value.getAsFloat();
        }
        return values;
    }

    private static @Nullable String strip(@Nullable String id) {
        // An id without a colon is returned whole, since indexOf gives -1.
        return id == null ? null : id.substring(id.indexOf(':') + 1);
    }
}
