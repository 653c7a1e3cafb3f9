// Stand-in for Minecraft's AtlasManager: the texture atlases; none here.
package net.minecraft.client.resources.model.sprite;

public class AtlasManager {
}
