// Stand-in for NeoForge's IModBusEvent: marks the events posted on a mod's own bus (the mod bus checks it).
package net.neoforged.fml.event;

public interface IModBusEvent {
}
