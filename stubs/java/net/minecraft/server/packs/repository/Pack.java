// Stand-in for Minecraft's Pack: an entry of the pack repository that opens its resources on demand.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Pack {
    private static final Logger LOGGER = LoggerFactory.getLogger(Pack.class);
    private final PackLocationInfo location;
    private final ResourcesSupplier resources;
    private final Metadata metadata;

    public Pack(PackLocationInfo location, ResourcesSupplier resources, Metadata metadata, PackSelectionConfig selection) {
        this.location = location;
        this.resources = resources;
        // The selection config is not stored; the game keeps it for the required flag and
        // position.
        this.metadata = metadata;
    }

    /** The pack, or null (with a warning) when its pack section cannot be read: such a pack is left out. */
    public static @Nullable Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type,
                                                   PackSelectionConfig selection) {
        try (PackResources pack = resources.openPrimary(location)) {
            // Only the pack section is read; the game also checks the format range against its
            // own.
            PackMetadataSection section = pack.getMetadataSection(PackMetadataSection.CLIENT_TYPE);
            if (section == null) {
                LOGGER.warn("Missing metadata in pack {}", location.id());
                return null;
            }
            return new Pack(location, resources, new Metadata(section.description()), selection);
        } catch (Exception e) {
            LOGGER.warn("Failed to read pack {} metadata", location.id(), e);
            return null;
        }
    }

    public PackLocationInfo location() {
        return location;
    }

    public PackResources open() {
        return resources.openFull(location, metadata);
    }

    public interface ResourcesSupplier {
        PackResources openPrimary(PackLocationInfo location);

        PackResources openFull(PackLocationInfo location, Metadata metadata);
    }

    public record Metadata(Component description) {
    }

    public enum Position {
        TOP
    }
}
