// Stand-in for Minecraft's IntegratedServer (placeholder, filled by the code that needs it).
package net.minecraft.client.server;

public class IntegratedServer {
}
