// Stand-in for Minecraft's Entity: an entity of a type in a level, with its age in ticks and its size.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Entity {
    public int tickCount;
    private final EntityType<?> type;
    private final Level level;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public float getBbWidth() {
        return type.getDimensions().width();
    }

    public float getBbHeight() {
        return type.getDimensions().height();
    }
}
