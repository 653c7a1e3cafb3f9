// Stand-in for Minecraft's BuiltInPackSource: finds the built-in packs; here only its supplier of a fixed pack.
package net.minecraft.server.packs.repository;

import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;

public abstract class BuiltInPackSource implements RepositorySource {
    public static Pack.ResourcesSupplier fixedResources(PackResources instance) {
        return new Pack.ResourcesSupplier() {
            @Override
            public PackResources openPrimary(PackLocationInfo location) {
                return instance;
            }

            @Override
            public PackResources openFull(PackLocationInfo location, Pack.Metadata metadata) {
                return instance;
            }
        };
    }
}
