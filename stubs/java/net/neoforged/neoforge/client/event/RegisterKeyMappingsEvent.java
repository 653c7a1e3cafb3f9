// Stand-in for NeoForge's RegisterKeyMappingsEvent: collects the key mappings mods register.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping> mappings = new ArrayList<>();

    /**
     * Only collects the key; NeoForge also adds it to the game's options.
     */
    public void register(KeyMapping key) {
        mappings.add(key);
    }

    public List<KeyMapping> mappings() {
        return mappings;
    }
}
