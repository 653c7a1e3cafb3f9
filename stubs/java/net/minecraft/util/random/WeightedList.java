// Stand-in for Minecraft's WeightedList: values with weights (type only).
package net.minecraft.util.random;

public final class WeightedList<E> {
}
