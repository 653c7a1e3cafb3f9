// Stand-in for Minecraft's GameEvent: a vibration-type event (type only).
package net.minecraft.world.level.gameevent;

public final class GameEvent {
    public static final class Context {
    }
}
