// Stand-in for Mojang's RenderSystem: the output texture overrides (the mod clears them; nothing reads them).
package com.mojang.blaze3d.systems;

import org.jetbrains.annotations.Nullable;

public final class RenderSystem {
    public static @Nullable Object outputColorTextureOverride;
    public static @Nullable Object outputDepthTextureOverride;

    private RenderSystem() {
    }
}
