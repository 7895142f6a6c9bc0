// Stand-in for Minecraft 1.18.2 (stubs/, see README): an entity that lives.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public LivingEntity(EntityType<?> type, Level level) { super(type, level); }
}
