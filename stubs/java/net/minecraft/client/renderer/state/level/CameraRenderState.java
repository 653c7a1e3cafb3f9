// Stand-in for Minecraft's CameraRenderState: the camera an entity is submitted for (its orientation).
package net.minecraft.client.renderer.state.level;

import org.joml.Quaternionf;

public class CameraRenderState {
    public Quaternionf orientation = new Quaternionf();
}
