package com.mg37.texturemixer.util;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Builds {@link Identifier}s from a namespace and a path.
 */
public final class Ids {
    private Ids() {}

    /** The id; throws when the namespace or path is not a valid id part. */
    public static Identifier of(String namespace, String path) {
        // Throws when either part is not valid.
        return Identifier.fromNamespaceAndPath(namespace, path);
    }

    /** The id, or null when the namespace or path is not a valid id part. */
    public static @Nullable Identifier tryBuild(String namespace, String path) {
        // Returns null instead of throwing, for parsing input such as pack paths.
        return Identifier.tryBuild(namespace, path);
    }
}
