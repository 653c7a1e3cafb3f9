// Stand-in for the game's GUI holder: the open screen (480x270) and the toasts.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;

public class Gui {
    private final ToastManager toastManager = new ToastManager();
    private @Nullable Screen screen;

    public @Nullable Screen screen() {
        return screen;
    }

    public void setScreen(@Nullable Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            next.init(480, 270);
        }
    }

    public ToastManager toastManager() {
        return toastManager;
    }

    /** The loading overlay, shown while resources reload; never here. */
    public @Nullable Object overlay() {
        return null;
    }
}
