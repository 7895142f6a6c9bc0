/*
 * Entry point of the Forge mod: it builds the ClearLag services when a server is about to start,
 * drops them when it stops, and routes server events to them. On start it creates the
 * configuration, the entity cleanup manager (which also serves as the scheduler's Actions), spawn
 * control and the spawn tool. The event handlers that use a service check it for null first, so
 * events arriving while no server is running do nothing. End-of-tick events drive the scheduler,
 * spawn events are checked against SpawnControlService, and player interactions and logouts go to
 * the tool.
 */
package com.pellavo.clearlag;

import java.io.IOException;
import java.util.logging.Logger;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.living.LivingSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.IExtensionPoint;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkConstants;

@Mod("clearlag")
public final class ClearLag {

    /**
     * Package-visible so that ClearLagCommand can reach the configuration when a command runs; it
     * is null while no server is running.
     */
    ClearLagConfig config;

    EntityCleanupManager entities;

    private CleanupScheduler scheduler;

    private SpawnControlService spawning;

    private SpawnControlTool tool;

    public ClearLag() {
        // The display test's version predicate always returns true, so any remote version is
        // accepted.
        ModLoadingContext.get().registerExtensionPoint(IExtensionPoint.DisplayTest.class, () -> new IExtensionPoint.DisplayTest(
                () -> NetworkConstants.IGNORESERVERONLY,
                (remote, server) -> true
        ));
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void starting(ServerAboutToStartEvent event) {
        try {
            // A failure to set up the configuration file aborts server start with an
            // IllegalStateException, while a reload error below is only logged.
            config = new ClearLagConfig(FMLPaths.CONFIGDIR.get().resolve("clearlag.cfg").toFile(),
                    EntityIds::livingType, new int[]{10, -1, 30});
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot initialize ClearLag JSON", ex);
        }
        String error = config.reload(true);
        if (error != null) Logger.getLogger("ClearLag").severe(error);
        // The entity manager is built before the scheduler because it is passed to it as the
        // Actions implementation.
        entities = new EntityCleanupManager(event.getServer());
        spawning = new SpawnControlService(config);
        tool = new SpawnControlTool(config, spawning);
        scheduler = new CleanupScheduler(config, entities);
    }

    @SubscribeEvent
    public void stopped(ServerStoppedEvent event) {
        // Once the services are nulled, every handler does nothing until the next server start
        // creates fresh ones.
        scheduler = null;
        spawning = null;
        tool = null;
        entities = null;
        config = null;
    }

    @SubscribeEvent
    public void tick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so the scheduler advances exactly once per server tick.
        if (event.phase == TickEvent.Phase.END && scheduler != null) scheduler.tick();
    }

    @SubscribeEvent
    public void commands(RegisterCommandsEvent event) {
        ClearLagCommand.register(event.getDispatcher(), this);
    }

    private boolean denied(Entity entity) {
        // Only living entities that are not players are ever checked; players and non-living
        // entities are never denied.
        return spawning != null && entity instanceof LivingEntity && !(entity instanceof Player)
                && spawning.denied(entity.m_6095_());
    }

    @SubscribeEvent
    public void check(LivingSpawnEvent.CheckSpawn event) {
        if (denied(event.getEntity())) event.setResult(Event.Result.DENY);
    }

    @SubscribeEvent
    public void join(EntityJoinWorldEvent event) {
        // Cancels only when the world's f_46443_ flag is false and the entity was not loaded from
        // disk, so saved entities are not removed when they are loaded back.
        if (!event.getWorld().f_46443_ && !event.loadedFromDisk() && denied(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (tool != null) tool.forget(event.getEntity().m_142081_());
    }

    @SubscribeEvent
    public void specific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (tool != null) tool.interact(event);
    }

    @SubscribeEvent
    public void interact(PlayerInteractEvent.EntityInteract event) {
        // Both kinds of interaction event go to tool.interact, whose overloads handle each type.
        if (tool != null) tool.interact(event);
    }
}
