// Stand-in for NeoForge's PartEntity: one part of a multi-part entity (type only).
package net.neoforged.neoforge.entity;

import net.minecraft.world.entity.Entity;

/**
 * Not an Entity here, unlike NeoForge's PartEntity, which extends Entity.
 */
public abstract class PartEntity<T extends Entity> {
}
