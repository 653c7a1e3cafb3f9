// Stand-in for Minecraft's ToastManager: keeps the toasts added, for the host to print.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public class ToastManager {
    private final List<SystemToast> shown = new ArrayList<>();

    public void addToast(SystemToast toast) {
        shown.add(toast);
    }

    /** Toasts added since the last call. */
    public List<SystemToast> drain() {
        List<SystemToast> result = List.copyOf(shown);
        shown.clear();
        return result;
    }
}
