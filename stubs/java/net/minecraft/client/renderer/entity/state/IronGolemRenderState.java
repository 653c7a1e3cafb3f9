// Stand-in for Minecraft's IronGolemRenderState: an iron golem's state.
package net.minecraft.client.renderer.entity.state;

public class IronGolemRenderState extends LivingEntityRenderState {
}
