/*
 * Mixin applies this interface to TextureAtlas, so casting an atlas to it reads the private sprite
 * map field.
 */
package com.mg37.texturemixer.mixin;

import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes an atlas's sprites keyed by their name. */
@Mixin(TextureAtlas.class)
public interface TextureAtlasAccessor {
    /**
     * Returns the atlas's own map object, not a copy.
     */
    @Accessor("texturesByName")
    Map<Identifier, TextureAtlasSprite> texturemixer$sprites();
}
