// Stand-in for Minecraft's SkinManager (placeholder, filled by the code that needs it).
package net.minecraft.client.resources;

public class SkinManager {
}
