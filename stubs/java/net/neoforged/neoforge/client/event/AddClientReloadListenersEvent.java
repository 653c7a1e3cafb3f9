// Stand-in for NeoForge's AddClientReloadListenersEvent: collects the client reload listeners by id, in order.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class AddClientReloadListenersEvent extends Event implements IModBusEvent {
    private final Map<Identifier, ResourceManagerReloadListener> listeners = new LinkedHashMap<>();

    /**
     * Narrower than NeoForge, which takes any PreparableReloadListener; a repeated id replaces the
     * earlier listener.
     */
    public void addListener(Identifier id, ResourceManagerReloadListener listener) {
        listeners.put(id, listener);
    }

    public Map<Identifier, ResourceManagerReloadListener> listeners() {
        return listeners;
    }
}
