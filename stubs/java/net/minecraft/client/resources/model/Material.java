// Stand-in for Minecraft's Material: a sprite of a texture atlas (atlas id, sprite id).
package net.minecraft.client.resources.model;

import net.minecraft.resources.Identifier;

public record Material(Identifier atlasLocation, Identifier texture) {
}
