// Stand-in for Minecraft's EntityRenderDispatcher: finds a plain renderer per type (avatar ones for player shapes), submits nothing; implements the mod's accessor as the mixin would.
package net.minecraft.client.renderer.entity;

import com.mg37.texturemixer.mixin.EntityRenderDispatcherAccessor;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MapRenderer;
import net.minecraft.client.renderer.PlayerSkinRenderCache;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.resources.model.EquipmentAssetManager;
import net.minecraft.client.resources.model.sprite.AtlasManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.PlayerModelType;

import org.jetbrains.annotations.Nullable;

/**
 * Any type other than player and mannequin gets a Plain renderer that fills only the base render
 * state, where Minecraft uses the renderer registered for that type.
 */
public class EntityRenderDispatcher implements EntityRenderDispatcherAccessor {
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final MapRenderer mapRenderer = new MapRenderer();
    private final BlockModelResolver blockModelResolver = new BlockModelResolver();
    private final EntityModelSet entityModelSet = new EntityModelSet();
    private final Supplier<EntityModelSet> entityModels = () -> entityModelSet;
    private final EquipmentAssetManager equipmentAssets = new EquipmentAssetManager();
    private final AtlasManager atlasManager = new AtlasManager();
    private final Font font = new Font();
    private final PlayerSkinRenderCache playerSkinRenderCache = new PlayerSkinRenderCache();
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    private @Nullable Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> avatars;

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        // Player-shaped entities always get the wide-model renderer here, where Minecraft picks by
        // the entity's skin model.
        return (EntityRenderer<? super T, ?>) renderer(entity.getType(), PlayerModelType.WIDE);
    }

    @SuppressWarnings("unchecked")
    public <S extends EntityRenderState> EntityRenderer<?, ? super S> getRenderer(S state) {
        PlayerModelType model = state instanceof AvatarRenderState avatar ? avatar.skin.model() : PlayerModelType.WIDE;
        return (EntityRenderer<?, ? super S>) renderer(state.entityType, model);
    }

    /**
     * Submits nothing, unlike Minecraft, which hands the entity's geometry to the collector.
     */
    public <S extends EntityRenderState> void submit(S state, CameraRenderState camera, double x, double y, double z,
            PoseStack poseStack, SubmitNodeCollector collector) {
    }

    private EntityRenderer<?, ?> renderer(@Nullable EntityType<?> type, PlayerModelType model) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, blockModelResolver,
                itemModelResolver, mapRenderer, Minecraft.getInstance().getResourceManager(), entityModelSet,
                equipmentAssets, atlasManager, font, playerSkinRenderCache);
        if (type == EntityTypes.PLAYER || type == EntityTypes.MANNEQUIN) {
            if (avatars == null) {
                avatars = EntityRenderers.createAvatarRenderers(context);
            }
            return avatars.get(model);
        }
        return renderers.computeIfAbsent(type, key -> new Plain(context));
    }

    @Override
    public ItemModelResolver texturemixer$itemModelResolver() {
        return itemModelResolver;
    }

    @Override
    public MapRenderer texturemixer$mapRenderer() {
        return mapRenderer;
    }

    @Override
    public BlockModelResolver texturemixer$blockModelResolver() {
        return blockModelResolver;
    }

    @Override
    public Supplier<EntityModelSet> texturemixer$entityModels() {
        return entityModels;
    }

    @Override
    public EquipmentAssetManager texturemixer$equipmentAssets() {
        return equipmentAssets;
    }

    @Override
    public AtlasManager texturemixer$atlasManager() {
        return atlasManager;
    }

    @Override
    public Font texturemixer$font() {
        return font;
    }

    @Override
    public PlayerSkinRenderCache texturemixer$playerSkinRenderCache() {
        return playerSkinRenderCache;
    }

    /** What the game's renderer of a type would be here: its state carries the type's age and size. */
    private static final class Plain extends EntityRenderer<Entity, EntityRenderState> {
        Plain(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public EntityRenderState createRenderState() {
            return new EntityRenderState();
        }
    }
}
