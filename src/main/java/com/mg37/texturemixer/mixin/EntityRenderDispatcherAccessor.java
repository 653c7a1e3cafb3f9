/*
 * Mixin accessor interface that is applied to EntityRenderDispatcher, so casting a dispatcher to
 * it gives getters for its private rendering helpers. These include item, block and map renderers,
 * equipment and atlas managers, the font and the player skin cache. The texturemixer$ prefix keeps
 * these generated methods apart from the target class's own members.
 */
package com.mg37.texturemixer.mixin;

import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MapRenderer;
import net.minecraft.client.renderer.PlayerSkinRenderCache;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.resources.model.EquipmentAssetManager;
import net.minecraft.client.resources.model.sprite.AtlasManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(EntityRenderDispatcher.class)
public interface EntityRenderDispatcherAccessor {
    @Accessor("itemModelResolver")
    ItemModelResolver texturemixer$itemModelResolver();

    @Accessor("mapRenderer")
    MapRenderer texturemixer$mapRenderer();

    @Accessor("blockModelResolver")
    BlockModelResolver texturemixer$blockModelResolver();

    /**
     * The field holds a Supplier, so callers call get() to obtain the model set.
     */
    @Accessor("entityModels")
    Supplier<EntityModelSet> texturemixer$entityModels();

    @Accessor("equipmentAssets")
    EquipmentAssetManager texturemixer$equipmentAssets();

    @Accessor("atlasManager")
    AtlasManager texturemixer$atlasManager();

    @Accessor("font")
    Font texturemixer$font();

    @Accessor("playerSkinRenderCache")
    PlayerSkinRenderCache texturemixer$playerSkinRenderCache();
}
