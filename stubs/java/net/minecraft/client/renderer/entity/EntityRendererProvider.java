// Stand-in for Minecraft's EntityRendererProvider: makes a type's renderer from the shared context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MapRenderer;
import net.minecraft.client.renderer.PlayerSkinRenderCache;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.resources.model.EquipmentAssetManager;
import net.minecraft.client.resources.model.sprite.AtlasManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    class Context {
        /**
         * Every argument is dropped and Context has no getters, unlike Minecraft's, which keeps
         * each for the renderers it builds.
         */
        public Context(EntityRenderDispatcher dispatcher, BlockModelResolver blockModelResolver,
                ItemModelResolver itemModelResolver, MapRenderer mapRenderer, ResourceManager resourceManager,
                EntityModelSet modelSet, EquipmentAssetManager equipmentAssets, AtlasManager atlasManager, Font font,
                PlayerSkinRenderCache playerSkinRenderCache) {
        }
    }
}
