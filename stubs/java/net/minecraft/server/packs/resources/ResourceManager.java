// Stand-in for Minecraft's ResourceManager: lookups over the loaded packs.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;

public interface ResourceManager {
    /** Top pack's copy. */
    Optional<Resource> getResource(Identifier id);

    /** Every pack's copy, lowest priority first. */
    List<Resource> getResourceStack(Identifier id);

    /** Top copy of each file under the folder; .mcmeta files left out. */
    Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter);

    /** Every copy of each file under the folder; .mcmeta files left out. */
    Map<Identifier, List<Resource>> listResourceStacks(String path, Predicate<Identifier> filter);

    /** Packs, lowest priority first. */
    Stream<PackResources> listPacks();
}
