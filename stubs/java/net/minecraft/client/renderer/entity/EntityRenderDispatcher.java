// Stand-in for Minecraft's EntityRenderDispatcher (placeholder, filled by the code that needs it).
package net.minecraft.client.renderer.entity;

public class EntityRenderDispatcher {
}
