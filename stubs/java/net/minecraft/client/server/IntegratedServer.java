// Stand-in for Minecraft's IntegratedServer: the server of a singleplayer world.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
}
