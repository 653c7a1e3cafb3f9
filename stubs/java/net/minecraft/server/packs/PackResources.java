// Stand-in for Minecraft's PackResources: one pack's files.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.metadata.MetadataSectionType;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jetbrains.annotations.Nullable;

public interface PackResources extends AutoCloseable {
    @Nullable IoSupplier<InputStream> getRootResource(String... path);

    @Nullable IoSupplier<InputStream> getResource(PackType type, Identifier id);

    /** Every file under {@code namespace/path}, .mcmeta files included. */
    void listResources(PackType type, String namespace, String path, ResourceOutput output);

    Set<String> getNamespaces(PackType type);

    <T> @Nullable T getMetadataSection(MetadataSectionType<T> type) throws IOException;

    PackLocationInfo location();

    default String packId() {
        return location().id();
    }

    @Override
    void close();

    @FunctionalInterface
    interface ResourceOutput {
        void accept(Identifier id, IoSupplier<InputStream> supplier);
    }
}
