// Stand-in for Minecraft's FuelValues: furnace fuel burn times (none here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.flag.FeatureFlagSet;

public final class FuelValues {
    private FuelValues() {
    }

    public static final class Builder {
        /**
         * Both arguments are ignored; build always gives no fuels.
         */
        public Builder(RegistryAccess registries, FeatureFlagSet enabledFeatures) {
        }

        public FuelValues build() {
            return new FuelValues();
        }
    }
}
