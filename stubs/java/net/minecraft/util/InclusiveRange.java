// Stand-in for Minecraft's InclusiveRange: a range from min to max, both included.
package net.minecraft.util;

public record InclusiveRange<T extends Comparable<T>>(T minInclusive, T maxInclusive) {
    public InclusiveRange(T value) {
        this(value, value);
    }
}
