/*
 * Messages from any thread go into a lock-guarded queue through warn, and flush drains that queue
 * into system toasts on a later call. While the toast manager is null or an overlay is up,
 * everything stays queued.
 */
package com.mg37.texturemixer.util;

import com.mg37.texturemixer.TextureMixer;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.network.chat.Component;

/**
 * Queues warnings and shows them as system toasts once a toast manager is
 * available and no overlay is showing.
 */
public final class Notifier {
    private static final Queue<Component> PENDING = new ArrayDeque<>();
    private static final Component TITLE = Component.translatable("texturemixer.name");
    /**
     * Set to each message flush takes, even when showing its toast then fails.
     */
    private static Component lastMessage;

    private Notifier() {}

    public static void warn(Component message) {
        synchronized (PENDING) {
            PENDING.add(message);
        }
    }

    /** Message of the most recent toast attempt. */
    public static Component lastMessage() {
        return lastMessage;
    }

    public static void flush(Minecraft minecraft) {
        ToastManager toasts = minecraft.gui.toastManager();
        if (toasts == null || minecraft.gui.overlay() != null) {
            return;
        }
        Component message;
        // Each poll takes the lock on its own, so warn calls made while toasts are being added are
        // picked up in this same loop.
        while ((message = take()) != null) {
            lastMessage = message;
            try {
                toasts.addToast(new SystemToast(new SystemToast.SystemToastId(6_000L), TITLE, message));
            } catch (RuntimeException e) {
                TextureMixer.LOGGER.warn("Could not show toast: {}", message.getString(), e);
            }
        }
    }

    private static Component take() {
        synchronized (PENDING) {
            return PENDING.poll();
        }
    }
}
