// Stand-in for Minecraft 1.18.2 (stubs/, see README): a mob, which may be kept from despawning.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private boolean persistenceRequired;

    public Mob(EntityType<?> type, Level level) { super(type, level); }

    public boolean m_21532_() { return persistenceRequired; }

    public void setPersistenceRequired() { persistenceRequired = true; }
}
