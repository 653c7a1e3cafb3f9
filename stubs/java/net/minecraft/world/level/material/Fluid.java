// Stand-in for Minecraft's Fluid: a fluid with its default state.
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState = new FluidState();

    public FluidState defaultFluidState() {
        return defaultState;
    }
}
