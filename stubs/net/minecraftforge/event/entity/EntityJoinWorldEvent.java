// Stand-in for Forge 40 (stubs/, see README): an entity about to join a level; cancelling keeps it out.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class EntityJoinWorldEvent extends EntityEvent {
    private final Level world;
    private final boolean loadedFromDisk;

    public EntityJoinWorldEvent(Entity entity, Level world, boolean loadedFromDisk) {
        super(entity);
        this.world = world;
        this.loadedFromDisk = loadedFromDisk;
    }

    public Level getWorld() { return world; }

    public boolean loadedFromDisk() { return loadedFromDisk; }
}
