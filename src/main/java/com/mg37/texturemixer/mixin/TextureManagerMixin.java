/*
 * Passes every id given to TextureManager.getTexture through PreviewTextures.remap before the
 * lookup, so the replaced id decides which texture is returned.
 */
package com.mg37.texturemixer.mixin;

import com.mg37.texturemixer.preview.PreviewTextures;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** While a mob preview renders, texture lookups resolve through its redirection. */
@Mixin(TextureManager.class)
public abstract class TextureManagerMixin {
    @ModifyVariable(method = "getTexture(Lnet/minecraft/resources/Identifier;)"
            + "Lnet/minecraft/client/renderer/texture/AbstractTexture;", at = @At("HEAD"), argsOnly = true,
            remap = false)
    private Identifier texturemixer$previewTexture(Identifier id) {
        // Whatever remap returns becomes the id that getTexture looks up.
        return PreviewTextures.remap(id);
    }
}
