// Stand-in for Minecraft's SoundEvent: a sound to play (type only).
package net.minecraft.sounds;

public final class SoundEvent {
}
