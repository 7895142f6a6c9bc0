// Stand-in for Forge 40 (stubs/, see README): spawn checks; a DENY result stops a natural spawn.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.EntityEvent;

public class LivingSpawnEvent extends EntityEvent {
    private final LevelAccessor world;

    public LivingSpawnEvent(LivingEntity entity, LevelAccessor world) {
        super(entity);
        this.world = world;
    }

    public LivingEntity getEntityLiving() { return (LivingEntity) getEntity(); }

    public LevelAccessor getWorld() { return world; }

    public static class CheckSpawn extends LivingSpawnEvent {
        /**
         * No position, spawner or spawn type is carried, though Forge's CheckSpawn also gives
         * those.
         */
        public CheckSpawn(Mob entity, LevelAccessor world) { super(entity, world); }
    }
}
