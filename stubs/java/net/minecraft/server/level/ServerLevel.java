// Stand-in for Minecraft's ServerLevel: a level of the integrated server.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public abstract class ServerLevel extends Level {
}
