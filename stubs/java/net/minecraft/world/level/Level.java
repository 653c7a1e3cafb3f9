// Stand-in for Minecraft's Level: a world; its subclass (the mod's preview level) serves it.
package net.minecraft.world.level;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ExplosionParticleInfo;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.clock.ClockManager;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.crafting.RecipeAccess;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.FuelValues;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.ticks.LevelTickAccess;
import net.neoforged.neoforge.entity.PartEntity;

import org.jetbrains.annotations.Nullable;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    private final ResourceKey<Level> dimension;

    /** A level with no world data behind it (the client's and server's levels here). */
    protected Level() {
        this.dimension = OVERWORLD;
    }

    /**
     * Every argument but the dimension is dropped, whereas the game's Level keeps the level data,
     * registries, dimension type and client-side flag for its getters.
     */
    protected Level(LevelData levelData, ResourceKey<Level> dimension, RegistryAccess registryAccess,
            Holder<DimensionType> dimensionType, boolean isClientSide, boolean isDebug, long biomeZoomSeed,
            int maxChainedNeighborUpdates) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /**
     * This is abstract here, whereas the game's Level reads block states from its chunks itself;
     * subclasses must supply it, as they must getFluidState.
     */
    public abstract BlockState getBlockState(BlockPos pos);

    /**
     * This always gives null, unlike the game's Level, which looks the block entity up in the
     * loaded chunk at that position.
     */
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return null;
    }

    public abstract FluidState getFluidState(BlockPos pos);

    public abstract int getBrightness(LightLayer layer, BlockPos pos);

    public abstract @Nullable ChunkSource getChunkSource();

    public abstract @Nullable EnvironmentAttributeSystem environmentAttributes();

    public abstract void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags);

    public abstract void playSeededSound(@Nullable Entity except, double x, double y, double z,
            Holder<SoundEvent> sound, SoundSource source, float volume, float pitch, long seed);

    public abstract void playSeededSound(@Nullable Entity except, Entity entity, Holder<SoundEvent> sound,
            SoundSource source, float volume, float pitch, long seed);

    public abstract void explode(@Nullable Entity entity, @Nullable DamageSource damageSource,
            @Nullable ExplosionDamageCalculator damageCalculator, double x, double y, double z, float radius,
            boolean fire, ExplosionInteraction interaction, ParticleOptions smallParticle,
            ParticleOptions largeParticle, WeightedList<ExplosionParticleInfo> blockParticles,
            Holder<SoundEvent> sound);

    public abstract String gatherChunkSourceStats();

    public abstract void setRespawnData(LevelData.RespawnData respawnData);

    public abstract LevelData.RespawnData getRespawnData();

    public abstract @Nullable Entity getEntity(int id);

    public abstract Collection<PartEntity<?>> dragonParts();

    public abstract @Nullable TickRateManager tickRateManager();

    public abstract @Nullable MapItemSavedData getMapData(MapId mapId);

    protected abstract @Nullable LevelEntityGetter<Entity> getEntities();

    public abstract PotionBrewing potionBrewing();

    public abstract @Nullable FuelValues fuelValues();

    public abstract FeatureFlagSet enabledFeatures();

    public abstract void gameEvent(Holder<GameEvent> gameEvent, Vec3 position, GameEvent.Context context);

    public abstract LevelTickAccess<Block> getBlockTicks();

    public abstract LevelTickAccess<Fluid> getFluidTicks();

    public abstract int getSeaLevel();

    public abstract ClockManager clockManager();

    public abstract @Nullable Holder<Biome> getUncachedNoiseBiome(int x, int y, int z);

    public abstract @Nullable WorldBorder getWorldBorder();

    public abstract void destroyBlockProgress(int breakerId, BlockPos pos, int progress);

    public abstract @Nullable Scoreboard getScoreboard();

    public abstract @Nullable RecipeAccess recipeAccess();

    public abstract void levelEvent(@Nullable Entity entity, int type, BlockPos pos, int data);

    public abstract List<? extends Player> players();

    public enum ExplosionInteraction {
    }
}
