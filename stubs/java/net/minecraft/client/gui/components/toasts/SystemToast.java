// Stand-in for Minecraft's SystemToast: a titled message.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public record SystemToast(SystemToastId id, Component title, Component message) {
    public record SystemToastId(long displayTime) {
    }
}
