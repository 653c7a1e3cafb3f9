package com.mg37.texturemixer.compat;

import java.io.InputStream;
import java.util.function.BiConsumer;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.server.packs.resources.Resource;

import org.jetbrains.annotations.Nullable;

/**
 * Thin wrappers over {@link PackResources} and {@link Resource} lookups.
 */
public final class Packs {

    private Packs() {
    }

    /**
     * The pack's own id, as resources report through sourceId.
     */
    public static String id(PackResources pack) {
        return pack.packId();
    }

    public static String sourceId(Resource resource) {
        return resource.sourcePackId();
    }

    /** A client resource (textures and the like) from a pack. */
    public static @Nullable IoSupplier<InputStream> resource(PackResources pack, Identifier id) {
        // Client resources only. Null when the pack lacks the file.
        return pack.getResource(PackType.CLIENT_RESOURCES, id);
    }

    /** A file at the pack root, such as pack.mcmeta or pack.png. */
    public static @Nullable IoSupplier<InputStream> root(PackResources pack, String file) {
        // Root files have no namespace, so they are looked up by plain file name.
        return pack.getRootResource(file);
    }

    /** Walks every client resource under a path, calling the visitor with each id and stream supplier. */
    public static void list(PackResources pack, String namespace, String path,
                            BiConsumer<Identifier, IoSupplier<InputStream>> visitor) {
        // visitor::accept adapts the BiConsumer to the pack's output callback. Only client
        // resources are walked.
        pack.listResources(PackType.CLIENT_RESOURCES, namespace, path, visitor::accept);
    }
}
