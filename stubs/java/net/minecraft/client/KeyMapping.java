// Stand-in for Minecraft's KeyMapping: a named key binding that counts its clicks until the mod consumes them.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final int keyCode;
    private int clickCount;

    /**
     * The name and category are dropped; the game's keeps both.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.keyCode = keyCode;
    }

    /** The bound key's code (the host matches key presses against it). */
    public int keyCode() {
        return keyCode;
    }

    /** A press and release of the bound key, as the game counts it. */
    public void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
