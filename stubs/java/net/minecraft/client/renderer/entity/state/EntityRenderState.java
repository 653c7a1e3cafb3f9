// Stand-in for Minecraft's EntityRenderState: what a renderer draws an entity from.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

public class EntityRenderState {
    public @Nullable EntityType<?> entityType;
    public float ageInTicks;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
}
