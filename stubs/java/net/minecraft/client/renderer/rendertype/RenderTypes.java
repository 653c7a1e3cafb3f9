// Stand-in for Minecraft's RenderTypes: the render types the previews draw with.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {
    }

    public static RenderType entityCutout(Identifier texture) {
        // Holds just name and texture, without Minecraft's pipeline or draw state.
        return new RenderType("entity_cutout", texture);
    }

    public static RenderType entityCutoutCull(Identifier texture) {
        return new RenderType("entity_cutout_cull", texture);
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType itemTranslucent(Identifier texture) {
        return new RenderType("item_translucent", texture);
    }
}
