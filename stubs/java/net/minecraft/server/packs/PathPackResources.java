// Stand-in for Minecraft's PathPackResources: a pack read from a folder on disk.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PathPackResources extends AbstractPackResources {
    private static final Logger LOGGER = LoggerFactory.getLogger(PathPackResources.class);
    private final Path root;

    public PathPackResources(PackLocationInfo location, Path root) {
        super(location);
        this.root = root;
    }

    @Override
    public @Nullable IoSupplier<InputStream> getRootResource(String... path) {
        // Path segments are not validated here, unlike the game, which rejects invalid segments.
        Path file = root.resolve(String.join("/", path));
        return Files.isRegularFile(file) ? IoSupplier.create(file) : null;
    }

    @Override
    public @Nullable IoSupplier<InputStream> getResource(PackType type, Identifier id) {
        Path file = root.resolve(type.getDirectory()).resolve(id.getNamespace()).resolve(id.getPath());
        return Files.isRegularFile(file) ? IoSupplier.create(file) : null;
    }

    @Override
    public void listResources(PackType type, String namespace, String path, ResourceOutput output) {
        Path base = root.resolve(type.getDirectory()).resolve(namespace);
        Path start = base.resolve(path);
        if (!Files.isDirectory(start)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(start)) {
            walk.filter(Files::isRegularFile).sorted().forEach(file -> {
                Identifier id = Identifier.tryBuild(namespace, base.relativize(file).toString().replace('\\', '/'));
                // An id that cannot be built is dropped silently; the game logs a warning for it.
                if (id != null) {
                    output.accept(id, IoSupplier.create(file));
                }
            });
        } catch (IOException e) {
            // A walk error propagates as UncheckedIOException; the game logs it instead of
            // throwing.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        Set<String> namespaces = new TreeSet<>();
        try (Stream<Path> list = Files.list(root.resolve(type.getDirectory()))) {
            list.filter(Files::isDirectory).forEach(dir -> {
                String namespace = dir.getFileName().toString();
                if (Identifier.isValidNamespace(namespace)) {
                    namespaces.add(namespace);
                } else {
                    LOGGER.warn("Non [a-z0-9_.-] character in namespace {} in pack {}, ignoring", namespace, root);
                }
            });
        } catch (IOException e) {
            // no such folder: no namespaces
        }
        return namespaces;
    }

    @Override
    public void close() {
    }

    /** Opens the folder as a pack when the repository asks for it. */
    public record PathResourcesSupplier(Path content) implements Pack.ResourcesSupplier {
        @Override
        public PackResources openPrimary(PackLocationInfo location) {
            return new PathPackResources(location, content);
        }

        @Override
        public PackResources openFull(PackLocationInfo location, Pack.Metadata metadata) {
            return openPrimary(location);
        }
    }
}
