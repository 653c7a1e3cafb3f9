// Stand-in for Minecraft's ItemModelResolver: finds item models; nothing here.
package net.minecraft.client.renderer.item;

public class ItemModelResolver {
}
