// Stand-in for Minecraft's ResourceManagerReloadListener: called with the new resources after a reload.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener {
    void onResourceManagerReload(ResourceManager manager);
}
