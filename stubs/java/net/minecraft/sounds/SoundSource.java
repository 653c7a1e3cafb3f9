// Stand-in for Minecraft's SoundSource: a sound's volume category (type only).
package net.minecraft.sounds;

public enum SoundSource {
}
