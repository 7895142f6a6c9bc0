package com.pellavo.clearlag;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.living.LivingSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Denies configured mobs at spawn checks and cancels them as they join a server world.
 */
public final class SpawnControlHandler {
  private final SpawnControlService service;

  public SpawnControlHandler(ClearLagConfig config) {
    this.service = new SpawnControlService(config);
  }

  /**
   * Both handlers decide by the entity's type, which is what the config resolves ids to.
   */
  private boolean denied(LivingEntity entity) {
    return service.denied(entity.m_6095_());
  }

  @SubscribeEvent
  public void checkSpawn(LivingSpawnEvent.CheckSpawn event) {
    // Both handlers act only on the server side; a spawn check sees its level as a LevelAccessor.
    if (!event.getWorld().m_5776_() && denied(event.getEntityLiving())) event.setResult(Event.Result.DENY);
  }

  @SubscribeEvent
  public void onJoin(EntityJoinWorldEvent event) {
    // Players are never cancelled, nor entities loaded from disk; the instanceof test
    // guards the cast to LivingEntity.
    if (!event.getWorld().f_46443_
        && !event.loadedFromDisk()
        && event.getEntity() instanceof LivingEntity
        && !(event.getEntity() instanceof Player)
        && denied((LivingEntity) event.getEntity()))
      event.setCanceled(true);
  }
}
