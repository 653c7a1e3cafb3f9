// Stand-in for Minecraft's MultiPackResourceManager: a resource manager over an ordered list of packs.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public class MultiPackResourceManager implements ResourceManager {
    private final PackType type;
    private final List<PackResources> packs;
    private final Map<PackResources, Set<String>> namespaces = new IdentityHashMap<>();

    public MultiPackResourceManager(PackType type, List<PackResources> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
        packs.forEach(pack -> namespaces.put(pack, pack.getNamespaces(type))); // asked once, as the game does
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        List<Resource> stack = getResourceStack(id);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }

    @Override
    public List<Resource> getResourceStack(Identifier id) {
        List<Resource> stack = new ArrayList<>();
        for (PackResources pack : packs) {
            // Every pack is asked for every id, whereas the game consults only packs that declare
            // the id's namespace and also applies pack.mcmeta filter sections that hide lower
            // packs' files.
            var supplier = pack.getResource(type, id);
            if (supplier != null) {
                stack.add(new Resource(pack, supplier));
            }
        }
        return stack;
    }

    @Override
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> top = new TreeMap<>();
        listResourceStacks(path, filter).forEach((id, stack) -> top.put(id, stack.get(stack.size() - 1)));
        return top;
    }

    @Override
    public Map<Identifier, List<Resource>> listResourceStacks(String path, Predicate<Identifier> filter) {
        Map<Identifier, List<Resource>> stacks = new TreeMap<>();
        for (PackResources pack : packs) {
            for (String namespace : namespaces.get(pack)) {
                pack.listResources(type, namespace, path, (id, supplier) -> {
                    if (!id.getPath().endsWith(".mcmeta") && filter.test(id)) {
                        stacks.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(pack, supplier));
                    }
                });
            }
        }
        return stacks;
    }

    @Override
    public Stream<PackResources> listPacks() {
        return packs.stream();
    }
}
