// Stand-in for Minecraft's Level: an empty world (air, no entities, every event ignored); subclasses serve more.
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
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.crafting.RecipeAccess;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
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
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.ticks.BlackholeTickAccess;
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

    protected Level(LevelData levelData, ResourceKey<Level> dimension, RegistryAccess registryAccess,
            Holder<DimensionType> dimensionType, boolean isClientSide, boolean isDebug, long biomeZoomSeed,
            int maxChainedNeighborUpdates) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public BlockState getBlockState(BlockPos pos) {
        return Blocks.AIR.defaultBlockState();
    }

    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return null;
    }

    public FluidState getFluidState(BlockPos pos) {
        return Fluids.EMPTY.defaultFluidState();
    }

    public int getBrightness(LightLayer layer, BlockPos pos) {
        return 0;
    }

    public @Nullable ChunkSource getChunkSource() {
        return null;
    }

    public @Nullable EnvironmentAttributeSystem environmentAttributes() {
        return null;
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void playSeededSound(@Nullable Entity except, double x, double y, double z, Holder<SoundEvent> sound,
            SoundSource source, float volume, float pitch, long seed) {
    }

    public void playSeededSound(@Nullable Entity except, Entity entity, Holder<SoundEvent> sound, SoundSource source,
            float volume, float pitch, long seed) {
    }

    public void explode(@Nullable Entity entity, @Nullable DamageSource damageSource,
            @Nullable ExplosionDamageCalculator damageCalculator, double x, double y, double z, float radius,
            boolean fire, ExplosionInteraction interaction, ParticleOptions smallParticle,
            ParticleOptions largeParticle, WeightedList<ExplosionParticleInfo> blockParticles,
            Holder<SoundEvent> sound) {
    }

    public String gatherChunkSourceStats() {
        return "";
    }

    public void setRespawnData(LevelData.RespawnData respawnData) {
    }

    public LevelData.RespawnData getRespawnData() {
        return LevelData.RespawnData.DEFAULT;
    }

    public @Nullable Entity getEntity(int id) {
        return null;
    }

    public Collection<PartEntity<?>> dragonParts() {
        return List.of();
    }

    public @Nullable TickRateManager tickRateManager() {
        return null;
    }

    public @Nullable MapItemSavedData getMapData(MapId mapId) {
        return null;
    }

    protected @Nullable LevelEntityGetter<Entity> getEntities() {
        return null;
    }

    public PotionBrewing potionBrewing() {
        return PotionBrewing.EMPTY;
    }

    public @Nullable FuelValues fuelValues() {
        return null;
    }

    public FeatureFlagSet enabledFeatures() {
        return FeatureFlags.DEFAULT_FLAGS;
    }

    public void gameEvent(Holder<GameEvent> gameEvent, Vec3 position, GameEvent.Context context) {
    }

    public LevelTickAccess<Block> getBlockTicks() {
        return BlackholeTickAccess.emptyLevelList();
    }

    public LevelTickAccess<Fluid> getFluidTicks() {
        return BlackholeTickAccess.emptyLevelList();
    }

    public int getSeaLevel() {
        return 0;
    }

    public ClockManager clockManager() {
        return clock -> 0L;
    }

    public @Nullable Holder<Biome> getUncachedNoiseBiome(int x, int y, int z) {
        return null;
    }

    public @Nullable WorldBorder getWorldBorder() {
        return null;
    }

    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
    }

    public @Nullable Scoreboard getScoreboard() {
        return null;
    }

    public @Nullable RecipeAccess recipeAccess() {
        return null;
    }

    public void levelEvent(@Nullable Entity entity, int type, BlockPos pos, int data) {
    }

    public List<? extends Player> players() {
        return List.of();
    }

    public enum ExplosionInteraction {
    }
}
