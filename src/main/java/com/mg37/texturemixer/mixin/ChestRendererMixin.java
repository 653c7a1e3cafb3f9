/*
 * Swaps the chest texture a ChestRenderer draws for a per-name copy whenever NamedChests supplies
 * one for that block position and state.
 */
package com.mg37.texturemixer.mixin;

import com.mg37.texturemixer.NamedChests;

import net.minecraft.client.renderer.blockentity.ChestRenderer;
import net.minecraft.client.renderer.blockentity.state.ChestRenderState;
import net.minecraft.client.resources.model.Material;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Draws a chest with a custom name with the per-name copy of its texture ({@link NamedChests}). */
@Mixin(ChestRenderer.class)
public abstract class ChestRendererMixin {
    @ModifyVariable(method = "submit", at = @At("STORE"), ordinal = 0)
    private Material texturemixer$namedChest(Material material, ChestRenderState state) {
        // NamedChests receives the stock texture id, the block position and the block state; a
        // null answer keeps the stock material.
        Identifier named = NamedChests.texture(material.texture(), state.blockPos, state.blockState);
        // Only the texture id changes; the atlas stays the same.
        return named == null ? material : new Material(material.atlasLocation(), named);
    }
}
