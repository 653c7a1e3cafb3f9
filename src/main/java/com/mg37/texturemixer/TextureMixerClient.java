package com.mg37.texturemixer;

import com.mg37.texturemixer.compat.SkyboxifyCompat;
import com.mg37.texturemixer.config.TextureMixerConfig;
import com.mg37.texturemixer.gui.TextureMixerScreen;
import com.mg37.texturemixer.pack.PreviewPack;
import com.mg37.texturemixer.preview.PreviewClock;
import com.mg37.texturemixer.util.Notifier;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Client-side wiring.
 */
public final class TextureMixerClient {
    public static final KeyMapping.Category KEY_CATEGORY =
            KeyMapping.Category.register(TextureMixer.id("main"));

    /**
     * Defaults to the V key; players can rebind it.
     */
    public static final KeyMapping openKey = new KeyMapping(
            "key.texturemixer.open",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_V,
            KEY_CATEGORY);

    private TextureMixerClient() {
    }

    /**
     * Loads the config and resets the preview pack for the extra namespaces plus
     * every entity type namespace in the registry.
     */
    public static void init(Collection<String> extraNamespaces) {
        // Called only so the config loads now; the result is not needed.
        TextureMixerConfig.get();
        // A TreeSet removes duplicates and sorts, so the same namespaces always reach the preview
        // pack in the same order.
        Set<String> namespaces = new TreeSet<>(extraNamespaces);
        BuiltInRegistries.ENTITY_TYPE.keySet().forEach(key -> namespaces.add(key.getNamespace()));
        PreviewPack.reset(namespaces);
    }

    /**
     * End-of-tick bookkeeping: advance the preview clock, tick compat, flush pending
     * notifications and open the GUI on keypress.
     */
    public static void onEndTick(Minecraft client) {
        PreviewClock.tick();
        SkyboxifyCompat.tick();
        Notifier.flush(client);
        // Drains every queued press this tick so none carry over. The screen opens only when no
        // other screen is showing.
        while (openKey.consumeClick()) {
            if (client.gui.screen() == null) {
                client.gui.setScreen(new TextureMixerScreen(null));
            }
        }
    }
}
