// Stand-in for Minecraft's ClockManager: the time a level's clocks read.
package net.minecraft.world.clock;

import net.minecraft.core.Holder;

@FunctionalInterface
public interface ClockManager {
    long getTotalTicks(Holder<?> clock);
}
