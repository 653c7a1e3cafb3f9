// Stand-in for Minecraft's RenderType: a named way of drawing one texture (equal when name and texture are).
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {
}
