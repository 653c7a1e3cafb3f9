// Stand-in for Minecraft's Pack: an entry of the pack repository that opens its resources on demand.
package net.minecraft.server.packs.repository;

import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;

public class Pack {
    private final PackLocationInfo location;
    private final ResourcesSupplier resources;
    private final PackSelectionConfig selection;

    private Pack(PackLocationInfo location, ResourcesSupplier resources, PackSelectionConfig selection) {
        this.location = location;
        this.resources = resources;
        this.selection = selection;
    }

    public static Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type,
                                         PackSelectionConfig selection) {
        return new Pack(location, resources, selection);
    }

    public PackLocationInfo location() {
        return location;
    }

    public PackResources open() {
        return resources.openPrimary(location);
    }

    public Position getDefaultPosition() {
        return selection.defaultPosition();
    }

    @FunctionalInterface
    public interface ResourcesSupplier {
        PackResources openPrimary(PackLocationInfo location);
    }

    public enum Position {
        TOP, BOTTOM
    }
}
