package com.pellavo.clearlag;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.living.LivingSpawnEvent;
import net.minecraftforge.fml.common.eventhandler.Event;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Denies configured mobs at spawn checks and cancels them as they join a server world.
 */
public final class SpawnControlHandler {
  private final SpawnControlService service;

  public SpawnControlHandler(ClearLagConfig config) {
    this.service = new SpawnControlService(config);
  }

  /**
   * Both handlers decide by the entity's runtime class alone.
   */
  private boolean denied(EntityLivingBase entity) {
    return service.denied(entity.getClass());
  }

  @SubscribeEvent
  public void checkSpawn(LivingSpawnEvent.CheckSpawn event) {
    // Both handlers act only when field_72995_K is false.
    if (!event.getWorld().field_72995_K && denied(event.getEntityLiving())) event.setResult(Event.Result.DENY);
  }

  @SubscribeEvent
  public void onJoin(EntityJoinWorldEvent event) {
    // Players are never cancelled, nor entities with field_70175_ag set; the instanceof test
    // guards the cast to EntityLivingBase.
    if (!event.getWorld().field_72995_K
        && !event.getEntity().field_70175_ag
        && event.getEntity() instanceof EntityLivingBase
        && !(event.getEntity() instanceof EntityPlayer)
        && denied((EntityLivingBase) event.getEntity()))
      event.setCanceled(true);
  }
}
