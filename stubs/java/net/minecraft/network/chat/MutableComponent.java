// Stand-in for Minecraft's MutableComponent: a literal or translatable text with a style.
package net.minecraft.network.chat;

import java.util.Arrays;

import net.minecraft.client.resources.language.I18n;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        if (literal != null) {
            return literal;
        }
        Object[] resolved = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray();
        return I18n.get(key, resolved);
    }

    @Override
    public Style getStyle() {
        return style;
    }

    public MutableComponent withStyle(Style style) {
        // Replaces the whole style; the game's withStyle merges the given style over the current
        // one.
        this.style = style;
        return this;
    }

    @Override
    public String toString() {
        return getString();
    }
}
