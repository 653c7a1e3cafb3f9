/*
 * Keeps one lazily built, do-nothing level for drawing previews. prepare() starts one background
 * build of a frozen registry snapshot, and get() polls for it, starting the build on its first
 * miss. Once the snapshot exists, get() builds a single instance from the overworld dimension type
 * and the plains biome. A failure at either stage sets a flag, after which get() keeps returning
 * null and isLoading() reports false, so callers can tell waiting apart from giving up.
 */
package com.mg37.texturemixer.preview;

import com.mg37.texturemixer.TextureMixer;
import com.mojang.serialization.Lifecycle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ExplosionParticleInfo;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.registries.VanillaRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.util.Util;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.Difficulty;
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
import net.minecraft.world.item.crafting.RecipePropertySet;
import net.minecraft.world.item.crafting.SelectableRecipe;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.FuelValues;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.EmptyLevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.BuiltinDimensionTypes;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.ticks.BlackholeTickAccess;
import net.minecraft.world.ticks.LevelTickAccess;
import net.neoforged.neoforge.entity.PartEntity;

import org.jetbrains.annotations.Nullable;

/**
 * A do-nothing {@link Level} that hosts renderers while menu previews are drawn. It is fully
 * initialised at construction and serves a single plains chunk: stone below y 0, air above, full
 * light, no entities, and every block update, sound, explosion, event and tick ignored.
 */
public final class PreviewLevel extends Level {
    /**
     * Written on the background thread and read by get(); volatile makes the finished snapshot
     * visible there. Stays null for good if the build fails.
     */
    @Nullable
    private static volatile RegistryAccess.Frozen registries;
    /**
     * Set when the first build is scheduled and never reset, so prepare() schedules at most one
     * build.
     */
    @Nullable
    private static CompletableFuture<Void> loading;
    /**
     * Assigned only after the constructor succeeds and never replaced, so every later get()
     * returns the same level.
     */
    @Nullable
    private static PreviewLevel instance;
    /**
     * Set by a failed registry build or a failed construction; once true, prepare() does nothing
     * and get() stops trying.
     */
    private static volatile boolean failed;

    private final PreviewChunkSource chunkSource;
    private final EnvironmentAttributeSystem environmentAttributes;
    /**
     * These three are created once per level and handed out by their getters unchanged; respawn
     * data is the only field a caller can replace.
     */
    private final TickRateManager tickRateManager = new TickRateManager();
    private final Scoreboard scoreboard = new Scoreboard();
    private final WorldBorder worldBorder = new WorldBorder();
    private final Holder<Biome> biome;
    private LevelData.RespawnData respawnData = LevelData.RespawnData.DEFAULT;
    private final FuelValues fuelValues;

    /**
     * Called only from get(), with holders looked up in the same frozen snapshot that is passed as
     * the registry access.
     */
    private PreviewLevel(final RegistryAccess.Frozen registryAccess, final Holder<DimensionType> dimensionType,
            final Holder<Biome> biome) {
        super(new ClientLevel.ClientLevelData(Difficulty.NORMAL, false, true), Level.OVERWORLD, registryAccess,
                dimensionType, true, false, 0L, 0);
        this.biome = biome;
        // The chunk source keeps a reference back to this level and builds its one chunk from the
        // same biome holder that getUncachedNoiseBiome returns.
        this.chunkSource = new PreviewChunkSource(this, biome);
        // A single constant layer holds the overworld dimension type's attributes, so attribute
        // values do not vary by position or time.
        this.environmentAttributes = EnvironmentAttributeSystem.builder()
                .addConstantLayer(dimensionType.value().attributes())
                .build();
        // Fuel values use the same default feature flags that enabledFeatures() reports.
        this.fuelValues = new FuelValues.Builder(registryAccess, FeatureFlags.DEFAULT_FLAGS).build();
    }

    /** Build the registry snapshot off the main thread. Safe to call repeatedly. */
    public static void prepare() {
        // Returns at once if a snapshot exists, a build is already scheduled, or a build failed,
        // so get() can call this on every miss.
        if (registries != null || loading != null || failed) {
            return;
        }
        loading = CompletableFuture.runAsync(() -> {
            try {
                registries = buildRegistries();
            } catch (final RuntimeException | LinkageError e) {
                TextureMixer.LOGGER.warn("Could not build vanilla registries for menu previews", e);
                failed = true;
            }
        }, Util.backgroundExecutor());
    }

    /**
     * Whether the registry snapshot is still missing while nothing has failed and no instance exists
     * yet.
     */
    public static boolean isLoading() {
        // True before prepare() runs and while the build runs; false once the snapshot is ready
        // (even before get() builds the instance), after any failure, or once the instance exists.
        return !failed && instance == null && registries == null;
    }

    /** The host level, or {@code null} while the snapshot is still building or after a failure. */
    @Nullable
    public static PreviewLevel get() {
        // After a failure, instance is still null here, so the caller gets null without another
        // attempt.
        if (instance != null || failed) {
            return instance;
        }
        // Reads the volatile field once, so the null check and the construction below use the same
        // snapshot.
        final RegistryAccess.Frozen frozen = registries;
        if (frozen == null) {
            // The caller gets null on this call and has to call get() again later to pick up the
            // finished snapshot.
            prepare();
            return null;
        }
        try {
            // Both lookups throw when the entry is missing from the snapshot, which the catch
            // below turns into the failed state.
            final Holder<DimensionType> dimensionType = frozen.lookupOrThrow(Registries.DIMENSION_TYPE)
                    .getOrThrow(BuiltinDimensionTypes.OVERWORLD);
            final Holder<Biome> biome = frozen.lookupOrThrow(Registries.BIOME).getOrThrow(Biomes.PLAINS);
            instance = new PreviewLevel(frozen, dimensionType, biome);
        } catch (final RuntimeException | LinkageError e) {
            TextureMixer.LOGGER.warn("Could not create the menu preview world, falling back to model-only previews",
                    e);
            failed = true;
        }
        return instance;
    }

    /** The built-in registries plus copies of the vanilla datapack registries missing from them. */
    private static RegistryAccess.Frozen buildRegistries() {
        // Builds the registries defined by the vanilla bootstrap code, including the datapack
        // registries that the built-in set lacks.
        final HolderLookup.Provider vanilla = VanillaRegistries.createLookup();
        final List<Registry<?>> all = new ArrayList<>();
        // Built-in registries go in as they are. Any vanilla registry whose key already exists
        // among them is skipped below, so each key appears once.
        BuiltInRegistries.REGISTRY.forEach(all::add);
        vanilla.listRegistries().forEach(registry -> {
            if (!BuiltInRegistries.REGISTRY.containsKey(registry.key().identifier())) {
                all.add(copy(registry));
            }
        });
        // The combined list is wrapped and frozen to give the immutable access type that the Level
        // constructor receives.
        return new RegistryAccess.ImmutableRegistryAccess(all).freeze();
    }

    /** A frozen copy of the lookup's elements, skipping values that are already registered. */
    private static <T> Registry<T> copy(final HolderLookup.RegistryLookup<T> source) {
        // A fresh registry receives copies of the lookup's entries.
        final MappedRegistry<T> registry = new MappedRegistry<>(source.key(), Lifecycle.stable());
        source.listElements().forEach(holder -> {
            // A value reachable under a second key keeps only the first key it was registered
            // under.
            if (registry.getResourceKey(holder.value()).isEmpty()) {
                registry.register(holder.key(), holder.value(), RegistrationInfo.BUILT_IN);
            }
        });
        // Frozen so it matches the frozen built-in registries in the same access.
        return registry.freeze();
    }

    @Override
    public BlockState getBlockState(final BlockPos pos) {
        // Worked example: y = -1 gives stone and y = 0 gives air, whatever x and z are.
        return pos.getY() < 0 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    @Override
    public FluidState getFluidState(final BlockPos pos) {
        // No position holds fluid, matching the flat stone-and-air layout.
        return Fluids.EMPTY.defaultFluidState();
    }

    @Override
    public int getBrightness(final LightLayer layer, final BlockPos pos) {
        // Every light layer reads full brightness at every position, so previews are never shaded
        // by darkness.
        return 15;
    }

    @Override
    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    @Override
    public EnvironmentAttributeSystem environmentAttributes() {
        return environmentAttributes;
    }

    /**
     * Block changes are dropped: the block layout comes only from getBlockState.
     */
    @Override
    public void sendBlockUpdated(final BlockPos pos, final BlockState oldState, final BlockState newState,
            final int flags) {
    }

    /**
     * Both sound overloads are empty, so nothing is heard while a preview renders.
     */
    @Override
    public void playSeededSound(@Nullable final Entity except, final double x, final double y, final double z,
            final Holder<SoundEvent> sound, final SoundSource source, final float volume, final float pitch,
            final long seed) {
    }

    @Override
    public void playSeededSound(@Nullable final Entity except, final Entity entity, final Holder<SoundEvent> sound,
            final SoundSource source, final float volume, final float pitch, final long seed) {
    }

    @Override
    public void explode(@Nullable final Entity entity, @Nullable final DamageSource damageSource,
            @Nullable final ExplosionDamageCalculator damageCalculator, final double x, final double y,
            final double z, final float radius, final boolean fire, final ExplosionInteraction interaction,
            final ParticleOptions smallParticle, final ParticleOptions largeParticle,
            final WeightedList<ExplosionParticleInfo> blockParticles, final Holder<SoundEvent> sound) {
        // The preview has no world for an explosion to act on.
    }

    @Override
    public String gatherChunkSourceStats() {
        return "Texture Mixer preview";
    }

    @Override
    public void setRespawnData(final LevelData.RespawnData respawnData) {
        this.respawnData = respawnData;
    }

    @Override
    public LevelData.RespawnData getRespawnData() {
        return respawnData;
    }

    @Nullable
    @Override
    public Entity getEntity(final int id) {
        // Matches NoEntities: no id resolves to an entity.
        return null;
    }

    @Override
    public Collection<PartEntity<?>> dragonParts() {
        return List.of();
    }

    @Override
    public TickRateManager tickRateManager() {
        return tickRateManager;
    }

    @Nullable
    @Override
    public MapItemSavedData getMapData(final MapId mapId) {
        return null;
    }

    @Override
    protected LevelEntityGetter<Entity> getEntities() {
        // All lookups share one stateless instance that never yields an entity.
        return NoEntities.INSTANCE;
    }

    @Override
    public PotionBrewing potionBrewing() {
        // The empty brewing set means no potion mixes are known.
        return PotionBrewing.EMPTY;
    }

    @Override
    public FuelValues fuelValues() {
        return fuelValues;
    }

    @Override
    public FeatureFlagSet enabledFeatures() {
        return FeatureFlags.DEFAULT_FLAGS;
    }

    /**
     * Game events are dropped like block updates and sounds.
     */
    @Override
    public void gameEvent(final Holder<GameEvent> gameEvent, final Vec3 position, final GameEvent.Context context) {
    }

    @Override
    public LevelTickAccess<Block> getBlockTicks() {
        // Both tick lists are black holes, so scheduled block and fluid ticks are discarded and
        // never run.
        return BlackholeTickAccess.emptyLevelList();
    }

    @Override
    public LevelTickAccess<Fluid> getFluidTicks() {
        return BlackholeTickAccess.emptyLevelList();
    }

    @Override
    public int getSeaLevel() {
        return 63;
    }

    @Override
    public ClockManager clockManager() {
        // Every clock reads the same fixed time, so the preview never changes with time.
        return clock -> 6000L;
    }

    @Override
    public Holder<Biome> getUncachedNoiseBiome(final int x, final int y, final int z) {
        // Ignores the coordinates: the whole level is one plains biome.
        return biome;
    }

    @Override
    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    @Override
    public void destroyBlockProgress(final int breakerId, final BlockPos pos, final int progress) {
    }

    @Override
    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    @Override
    public RecipeAccess recipeAccess() {
        // A shared empty recipe source, so recipe lookups find nothing.
        return EmptyRecipes.INSTANCE;
    }

    @Override
    public void levelEvent(@Nullable final Entity entity, final int type, final BlockPos pos, final int data) {
    }

    @Override
    public List<? extends Player> players() {
        // No players, consistent with the empty entity getter.
        return List.of();
    }

    /** Serves one empty chunk everywhere; nothing is ever generated or persisted. */
    private static final class PreviewChunkSource extends ChunkSource {
        private final PreviewLevel level;
        private final EmptyLevelChunk chunk;
        private final LevelLightEngine lightEngine;

        PreviewChunkSource(final PreviewLevel level, final Holder<Biome> biome) {
            this.level = level;
            // One empty chunk at chunk position 0, 0 is created once and returned for every
            // coordinate.
            this.chunk = new EmptyLevelChunk(level, new ChunkPos(0, 0), biome);
            // Both light flags are false, so the engine is built without block or sky light
            // storage; brightness comes from the level's constant getBrightness.
            this.lightEngine = new LevelLightEngine(this, false, false);
        }

        @Nullable
        @Override
        public ChunkAccess getChunk(final int x, final int z, final ChunkStatus status, final boolean load) {
            // Returns the same chunk for every position, status and load flag, so in practice it
            // never returns null.
            return chunk;
        }

        @Override
        public void tick(final BooleanSupplier hasTimeLeft, final boolean tickChunks) {
        }

        @Override
        public String gatherStats() {
            return "Texture Mixer preview";
        }

        @Override
        public int getLoadedChunksCount() {
            // Reports zero even though the one shared chunk exists, because nothing is ever loaded
            // or tracked.
            return 0;
        }

        @Override
        public LevelLightEngine getLightEngine() {
            return lightEngine;
        }

        @Override
        public BlockGetter getLevel() {
            return level;
        }
    }

    /**
     * Stateless and shared: every property set is empty and there are no stonecutter recipes.
     */
    private static final class EmptyRecipes implements RecipeAccess {
        static final EmptyRecipes INSTANCE = new EmptyRecipes();

        @Override
        public RecipePropertySet propertySet(final ResourceKey<RecipePropertySet> propertySetKey) {
            return RecipePropertySet.EMPTY;
        }

        @Override
        public SelectableRecipe.SingleInputSet<StonecutterRecipe> stonecutterRecipes() {
            return SelectableRecipe.SingleInputSet.empty();
        }
    }

    /** Holds no entity. */
    private static final class NoEntities implements LevelEntityGetter<Entity> {
        /**
         * One shared instance serves every lookup, since it holds no state.
         */
        static final NoEntities INSTANCE = new NoEntities();

        @Nullable
        @Override
        public Entity get(final int id) {
            return null;
        }

        @Nullable
        @Override
        public Entity get(final UUID uuid) {
            return null;
        }

        @Override
        public Iterable<Entity> getAll() {
            return List.of();
        }

        @Override
        public <U extends Entity> void get(final EntityTypeTest<Entity, U> test,
                final AbortableIterationConsumer<U> consumer) {
        }

        @Override
        public void get(final AABB boundingBox, final Consumer<Entity> consumer) {
        }

        @Override
        public <U extends Entity> void get(final EntityTypeTest<Entity, U> test,
                final AABB boundingBox, final AbortableIterationConsumer<U> consumer) {
        }
    }

}
