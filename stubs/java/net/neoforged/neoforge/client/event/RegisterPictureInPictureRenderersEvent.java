// Stand-in for NeoForge's RegisterPictureInPictureRenderersEvent: collects a renderer factory per render state class.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterPictureInPictureRenderersEvent extends Event implements IModBusEvent {
    private final Map<Class<?>, Supplier<? extends PictureInPictureRenderer<?>>> factories = new LinkedHashMap<>();

    public <T extends PictureInPictureRenderState> void register(Class<T> stateClass, Supplier<PictureInPictureRenderer<T>> factory) {
        factories.put(stateClass, factory);
    }

    public Map<Class<?>, Supplier<? extends PictureInPictureRenderer<?>>> factories() {
        return factories;
    }
}
