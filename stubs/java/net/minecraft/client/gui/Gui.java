// Stand-in for the game's GUI holder: the open screen, the toasts and the loading overlay.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;

public class Gui {
    public static final int WIDTH = 480;
    public static final int HEIGHT = 270;
    private final ToastManager toastManager = new ToastManager();
    private @Nullable Screen screen;
    private @Nullable Object overlay;

    public @Nullable Screen screen() {
        return screen;
    }

    public void setScreen(@Nullable Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            next.init(WIDTH, HEIGHT);
        }
    }

    public ToastManager toastManager() {
        return toastManager;
    }

    /** The loading overlay, shown while resources reload. */
    public @Nullable Object overlay() {
        return overlay;
    }

    public void setOverlay(@Nullable Object overlay) {
        this.overlay = overlay;
    }
}
