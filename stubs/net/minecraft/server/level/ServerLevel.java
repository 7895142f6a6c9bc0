// Stand-in for Minecraft 1.18.2 (stubs/, see README): a dimension's entities, added as the game adds them.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.living.LivingSpawnEvent;
import net.minecraftforge.eventbus.api.Event;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final List<Entity> entities = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false);
        this.server = server;
        this.dimension = dimension;
    }

    public Iterable<Entity> m_8583_() { return entities; }

    public ResourceKey<Level> m_46472_() { return dimension; }

    public MinecraftServer getServer() { return server; }

    public boolean addFreshEntity(Entity entity) { return add(entity, false); }

    public boolean loadEntity(Entity entity) { return add(entity, true); }

    // A natural spawn asks CheckSpawn first; DENY stops it before the entity exists.
    public boolean spawnNaturally(Mob mob) {
        LivingSpawnEvent.CheckSpawn check = new LivingSpawnEvent.CheckSpawn(mob, this);
        MinecraftForge.EVENT_BUS.post(check);
        return check.getResult() != Event.Result.DENY && addFreshEntity(mob);
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    /**
     * The list never checks UUIDs, so one entity can be added twice, where Minecraft refuses an
     * entity whose UUID is already in the level.
     */
    private boolean add(Entity entity, boolean loadedFromDisk) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinWorldEvent(entity, this, loadedFromDisk))) return false;
        entities.add(entity);
        return true;
    }
}
