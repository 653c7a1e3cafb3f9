// Stand-in for Minecraft's EntityTypes: a small vanilla set.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class EntityTypes {
    public static final EntityType<?> PLAYER = register("player");
    public static final EntityType<?> CREEPER = register("creeper");
    public static final EntityType<?> ZOMBIE = register("zombie");
    public static final EntityType<?> SKELETON = register("skeleton");
    public static final EntityType<?> PIG = register("pig");
    public static final EntityType<?> COW = register("cow");
    public static final EntityType<?> SHEEP = register("sheep");
    public static final EntityType<?> SQUID = register("squid");
    public static final EntityType<?> MAGMA_CUBE = register("magma_cube");
    public static final EntityType<?> ENDER_DRAGON = register("ender_dragon");
    public static final EntityType<?> IRON_GOLEM = register("iron_golem");
    public static final EntityType<?> MANNEQUIN = register("mannequin");

    private EntityTypes() {
    }

    /**
     * Every type here makes a plain Entity sized 0.6 by 1.8; each of the game's types has its own
     * entity class and size.
     */
    private static EntityType<?> register(String name) {
        return BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace(name), new EntityType<>());
    }
}
