// Stand-in for Minecraft's GuiRenderState (placeholder: what a GUI frame submits; unused here).
package net.minecraft.client.renderer.state.gui;

public class GuiRenderState {
}
