// Stand-in for Minecraft's PlayerSkin: here only the model a skin is drawn on.
package net.minecraft.world.entity.player;

public record PlayerSkin(PlayerModelType model) {
}
