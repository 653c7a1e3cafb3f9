// Stand-in for Mojang's Lighting: selects a light setup; does nothing here.
package com.mojang.blaze3d.platform;

public class Lighting {
    public void setupFor(Entry entry) {
    }

    public enum Entry {
        ENTITY_IN_UI
    }
}
