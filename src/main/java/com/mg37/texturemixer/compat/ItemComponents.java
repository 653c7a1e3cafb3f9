package com.mg37.texturemixer.compat;

import net.minecraft.SharedConstants;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.registries.VanillaRegistries;
import net.minecraft.world.item.Items;

/**
 * Makes sure item components are bound. If the stone item's holder has none yet, the
 * component initializers are built and applied once, with the IDE flag switched off
 * for the duration of the build.
 */
public final class ItemComponents {
    /**
     * Set before the check, so the bind is attempted once even if the build throws. Not volatile.
     */
    private static boolean checked;

    private ItemComponents() {
    }

    public static void ensureBound() {
        if (checked) {
            return;
        }
        checked = true;
        try {
            // A NullPointerException here is taken to mean the components are not bound yet.
            Items.STONE.builtInRegistryHolder().components();
        } catch (NullPointerException e) {
            boolean dev = SharedConstants.IS_RUNNING_IN_IDE;
            // The flag is restored in finally, so a failing build cannot leave it switched off.
            SharedConstants.IS_RUNNING_IN_IDE = false;
            try {
                BuiltInRegistries.DATA_COMPONENT_INITIALIZERS.build(VanillaRegistries.createLookup())
                        .forEach(init -> init.apply());
            } finally {
                SharedConstants.IS_RUNNING_IN_IDE = dev;
            }
        }
    }
}
