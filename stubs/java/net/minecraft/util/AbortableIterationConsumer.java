// Stand-in for Minecraft's AbortableIterationConsumer: visits values until told to stop (type only).
package net.minecraft.util;

public interface AbortableIterationConsumer<T> {
}
