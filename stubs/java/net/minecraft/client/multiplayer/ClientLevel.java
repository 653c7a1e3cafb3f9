// Stand-in for Minecraft's ClientLevel: the level the client shows. Here it holds only the block entities put in it,
// by position (no blocks: air everywhere); what else a level serves it does not have.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ExplosionParticleInfo;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.clock.ClockManager;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.crafting.RecipeAccess;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.FuelValues;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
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

/**
 * Holds only the block entities set into it; every position reads as air, and other level queries
 * throw or give null or an empty list.
 */
public class ClientLevel extends Level {
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public static class ClientLevelData implements LevelData {
        /**
         * The arguments are ignored here, unlike Minecraft, which keeps the difficulty, hardcore
         * and flat flags.
         */
        public ClientLevelData(Difficulty difficulty, boolean hardcore, boolean isFlat) {
        }
    }

    /** In the game, Level's: puts the block entity at its position. */
    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Air at every position, even where a block entity is set, unlike Minecraft, which returns
        // the chunk's block state.
        return Blocks.AIR.defaultBlockState();
    }

    /** What the stand-in client level does not have. */
    private static <T> T absent() {
        // Any override that calls this throws UnsupportedOperationException, where Minecraft's
        // level would answer or act.
        throw new UnsupportedOperationException("not in the stand-in client level");
    }

    @Override public FluidState getFluidState(BlockPos pos) { return absent(); }
    @Override public int getBrightness(LightLayer layer, BlockPos pos) { return absent(); }
    @Override public @Nullable ChunkSource getChunkSource() { return null; }
    @Override public @Nullable EnvironmentAttributeSystem environmentAttributes() { return null; }
    @Override public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) { absent(); }
    @Override public void playSeededSound(@Nullable Entity except, double x, double y, double z, Holder<SoundEvent> sound,
            SoundSource source, float volume, float pitch, long seed) { absent(); }
    @Override public void playSeededSound(@Nullable Entity except, Entity entity, Holder<SoundEvent> sound, SoundSource source,
            float volume, float pitch, long seed) { absent(); }
    @Override public void explode(@Nullable Entity entity, @Nullable DamageSource damageSource,
            @Nullable ExplosionDamageCalculator damageCalculator, double x, double y, double z, float radius, boolean fire,
            ExplosionInteraction interaction, ParticleOptions smallParticle, ParticleOptions largeParticle,
            WeightedList<ExplosionParticleInfo> blockParticles, Holder<SoundEvent> sound) { absent(); }
    @Override public String gatherChunkSourceStats() { return absent(); }
    @Override public void setRespawnData(LevelData.RespawnData respawnData) { absent(); }
    @Override public LevelData.RespawnData getRespawnData() { return absent(); }
    /**
     * No entities here: gives null where Minecraft's client level looks the id up.
     */
    @Override public @Nullable Entity getEntity(int id) { return null; }
    @Override public Collection<PartEntity<?>> dragonParts() { return List.of(); }
    @Override public @Nullable TickRateManager tickRateManager() { return null; }
    @Override public @Nullable MapItemSavedData getMapData(MapId mapId) { return null; }
    @Override protected @Nullable LevelEntityGetter<Entity> getEntities() { return null; }
    @Override public PotionBrewing potionBrewing() { return absent(); }
    @Override public @Nullable FuelValues fuelValues() { return null; }
    @Override public FeatureFlagSet enabledFeatures() { return absent(); }
    @Override public void gameEvent(Holder<GameEvent> gameEvent, Vec3 position, GameEvent.Context context) { absent(); }
    @Override public LevelTickAccess<Block> getBlockTicks() { return absent(); }
    @Override public LevelTickAccess<Fluid> getFluidTicks() { return absent(); }
    @Override public int getSeaLevel() { return absent(); }
    @Override public ClockManager clockManager() { return absent(); }
    @Override public @Nullable Holder<Biome> getUncachedNoiseBiome(int x, int y, int z) { return null; }
    @Override public @Nullable WorldBorder getWorldBorder() { return null; }
    @Override public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) { absent(); }
    @Override public @Nullable Scoreboard getScoreboard() { return null; }
    @Override public @Nullable RecipeAccess recipeAccess() { return null; }
    @Override public void levelEvent(@Nullable Entity entity, int type, BlockPos pos, int data) { absent(); }
    /**
     * Empty list, unlike Minecraft, which lists the players in the level.
     */
    @Override public List<? extends Player> players() { return List.of(); }
}
