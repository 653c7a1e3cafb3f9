// Stand-in for Minecraft's LivingEntityRenderState: a living entity's state, with its walk cycle.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float walkAnimationPos;
    public float walkAnimationSpeed;
}
