// Stand-in for Mojang's InputConstants: GLFW key codes (the host looks up `key <name>` as KEY_<NAME>).
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_V = 86;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_BACKSPACE = 259;

    private InputConstants() {
    }

    public enum Type {
        KEYSYM
    }
}
