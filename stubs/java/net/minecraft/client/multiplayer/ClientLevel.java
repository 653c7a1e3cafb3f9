// Stand-in for Minecraft's ClientLevel (placeholder, filled by the code that needs it).
package net.minecraft.client.multiplayer;

public class ClientLevel extends net.minecraft.world.level.Level {
}
