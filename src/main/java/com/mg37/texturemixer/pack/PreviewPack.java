package com.mg37.texturemixer.pack;

import com.mg37.texturemixer.util.Ids;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.AbstractPackResources;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jetbrains.annotations.Nullable;

/**
 * The in-memory pack "texturemixer:preview", on top of the others: empty but while a preview
 * renderer is baked, when it serves that preview's model files.
 */
public final class PreviewPack {
    /**
     * Every mounted path must begin with this; write() strips it to find the namespace.
     */
    private static final String PREFIX = "assets/";
    /**
     * A concurrent map, so the pack's readers and write, reset and clearFiles need no shared lock.
     */
    private static final Map<Identifier, byte[]> FILES = new ConcurrentHashMap<>();
    private static final PackResources RESOURCES = new Resources(
            new PackLocationInfo("texturemixer:preview", Component.literal("Texture Mixer preview"), PackSource.BUILT_IN,
                    Optional.empty()));

    /**
     * Replaced whole by reset(), never changed in place; volatile so readers see the newest set.
     */
    private static volatile Set<String> namespaces = Set.of();

    private PreviewPack() {
    }

    /**
     * Empties the pack and sets the namespaces it answers for: a resource manager asks a pack only
     * for the namespaces it named when the resources were loaded.
     */
    public static void reset(final Collection<String> namespaces) {
        // An immutable copy, so later changes to the caller's collection do not reach the pack.
        PreviewPack.namespaces = Set.copyOf(namespaces);
        FILES.clear();
    }

    /**
     * Mounts files, keyed by their path in a pack ({@code assets/<namespace>/<path>}).
     *
     * @throws IOException when a path is not a client resource; nothing is mounted then
     */
    public static void write(final Map<String, byte[]> files) throws IOException {
        // Paths are parsed into a side map first, so one bad path throws before anything is
        // mounted.
        final Map<Identifier, byte[]> parsed = new HashMap<>();
        for (final Map.Entry<String, byte[]> file : files.entrySet()) {
            final String path = file.getKey();
            // The first slash after the prefix ends the namespace:
            // "assets/minecraft/textures/a.png" gives slash 16, namespace "minecraft" and path
            // "textures/a.png". No slash gives -1 and the path is refused.
            final int slash = path.indexOf('/', PREFIX.length());
            final Identifier id = path.startsWith(PREFIX) && slash > 0
                    ? Ids.tryBuild(path.substring(PREFIX.length(), slash), path.substring(slash + 1)) : null;
            if (id == null) {
                throw new IOException("Not a resource pack file: " + path);
            }
            parsed.put(id, file.getValue());
        }
        // Added to what is mounted already, not replacing it; a file with the same id is
        // overwritten.
        FILES.putAll(parsed);
    }

    /** Unmounts every file. */
    public static void clearFiles() {
        FILES.clear();
    }

    /** The pack the host registers on top of the resource packs. */
    public static PackResources resources() {
        return RESOURCES;
    }

    /** Its pack metadata is {@link GeneratedPack}'s. */
    private static final class Resources extends AbstractPackResources {
        Resources(final PackLocationInfo location) {
            super(location);
        }

        @Nullable
        @Override
        public IoSupplier<InputStream> getRootResource(final String... path) {
            // Only pack.mcmeta is served from the root; its text is made afresh each time the
            // stream is opened.
            return path.length == 1 && path[0].equals("pack.mcmeta")
                    ? () -> new ByteArrayInputStream(GeneratedPack.packMcmeta().getBytes(StandardCharsets.UTF_8)) : null;
        }

        @Nullable
        @Override
        public IoSupplier<InputStream> getResource(final PackType type, final Identifier id) {
            // Only client resources are served; server data lookups always find nothing.
            final byte[] bytes = type == PackType.CLIENT_RESOURCES ? FILES.get(id) : null;
            return bytes == null ? null : () -> new ByteArrayInputStream(bytes);
        }

        @Override
        public void listResources(final PackType type, final String namespace, final String path,
                final ResourceOutput output) {
            if (type != PackType.CLIENT_RESOURCES) {
                return;
            }
            // Iterates a snapshot, so a concurrent write or clear cannot change the set
            // mid-listing.
            for (final Map.Entry<Identifier, byte[]> file : Map.copyOf(FILES).entrySet()) {
                final Identifier id = file.getKey();
                // Matching on path plus "/" keeps "models" from matching "models_extra/..." and
                // leaves out a file named exactly path.
                if (id.getNamespace().equals(namespace) && id.getPath().startsWith(path + "/")) {
                    final byte[] bytes = file.getValue();
                    output.accept(id, () -> new ByteArrayInputStream(bytes));
                }
            }
        }

        @Override
        public Set<String> getNamespaces(final PackType type) {
            // Namespaces are named only for client resources, matching getResource.
            return type == PackType.CLIENT_RESOURCES ? namespaces : Set.of();
        }

        /**
         * Nothing to release: the bytes live in the static file map.
         */
        @Override
        public void close() {
        }
    }
}
