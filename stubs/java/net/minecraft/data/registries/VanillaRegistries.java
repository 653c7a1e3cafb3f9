// Stand-in for Minecraft's VanillaRegistries: builds the datapack registries used here (plains, overworld).
package net.minecraft.data.registries;

import com.mojang.serialization.Lifecycle;

import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.attribute.EnvironmentAttributeMap;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.dimension.BuiltinDimensionTypes;
import net.minecraft.world.level.dimension.DimensionType;

public final class VanillaRegistries {
    private VanillaRegistries() {
    }

    /**
     * Two registries of one entry each, the overworld type with no attributes; the game's lookup
     * holds every datapack registry.
     */
    public static HolderLookup.Provider createLookup() {
        MappedRegistry<DimensionType> dimensionTypes =
                new MappedRegistry<>(Registries.DIMENSION_TYPE, Lifecycle.stable());
        dimensionTypes.register(BuiltinDimensionTypes.OVERWORLD, new DimensionType(EnvironmentAttributeMap.EMPTY),
                RegistrationInfo.BUILT_IN);
        MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.BIOME, Lifecycle.stable());
        biomes.register(Biomes.PLAINS, new Biome(), RegistrationInfo.BUILT_IN);
        return () -> Stream.of(dimensionTypes.freeze(), biomes.freeze());
    }
}
