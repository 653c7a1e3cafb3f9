/*
 * Each method forwards straight to ResourceManager. filter::test adapts the
 * java.util.function.Predicate to the manager's own filter parameter.
 */
package com.mg37.texturemixer.compat;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Thin wrappers over {@link ResourceManager} lookups that take a plain {@link Predicate} as the filter.
 */
public final class Resources {

    private Resources() {
    }

    /**
     * Gives every pack's copy of each matching id under dir, whereas list gives one resource per
     * id.
     */
    public static Map<Identifier, List<Resource>> listStacks(ResourceManager manager, String dir, Predicate<Identifier> filter) {
        return manager.listResourceStacks(dir, filter::test);
    }

    /**
     * Gives every pack's copy of a single id.
     */
    public static List<Resource> stack(ResourceManager manager, Identifier id) {
        return manager.getResourceStack(id);
    }

    /**
     * The Optional is empty when no pack provides the id.
     */
    public static Optional<Resource> get(ResourceManager manager, Identifier id) {
        return manager.getResource(id);
    }

    public static Map<Identifier, Resource> list(ResourceManager manager, String dir, Predicate<Identifier> filter) {
        return manager.listResources(dir, filter::test);
    }
}
