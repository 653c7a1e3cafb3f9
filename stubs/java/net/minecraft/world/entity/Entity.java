// Stand-in for Minecraft's Entity: an entity of a type, with its age in ticks and its size.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Entity {
    public int tickCount;
    private final EntityType<?> type;

    /**
     * Level ignored; the game's Entity keeps it.
     */
    public Entity(EntityType<?> type, Level level) {
        this.type = type;
    }

    public EntityType<?> getType() {
        return type;
    }

    public float getBbWidth() {
        return type.getDimensions().width();
    }

    public float getBbHeight() {
        return type.getDimensions().height();
    }
}
