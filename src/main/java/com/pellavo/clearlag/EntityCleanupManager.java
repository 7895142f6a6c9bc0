/*
 * Carries out the scheduler's cleanup actions across every ServerLevel returned by m_129785_:
 * removing living non-player entities that a policy selects, counting and removing dropped items,
 * and sending chat to all players. Both clear methods first collect each level's matches into a
 * separate list. Only after that do they call m_146870_ on each match, so no entity is removed
 * while the level's entities are still being iterated. Totals are summed across levels and written
 * to the ClearLag logger.
 */
package com.pellavo.clearlag;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import net.minecraft.Util;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;

public final class EntityCleanupManager implements CleanupScheduler.Actions {
    private final MinecraftServer server;

    public EntityCleanupManager(MinecraftServer server) { this.server = server; }

    @Override
    public int clearEntities(ClearLagConfig.EntityPolicy rules) {
        int count = 0;
        for (ServerLevel level : server.m_129785_()) {
            List<Entity> selected = new ArrayList<>();
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof LivingEntity && !(entity instanceof Player) && entity.m_6084_() && eligible((LivingEntity)entity, rules)) selected.add(entity);
            }
            for (Entity entity : selected) entity.m_146870_();
            // The count grows by the number of entities selected, and that same number is both
            // logged and returned.
            count += selected.size();
        }
        Logger.getLogger("ClearLag").info("Entity cleanup removed " + count + " mobs.");
        return count;
    }

    /**
     * The checks run in a fixed order, and exclude comes first, so a type that is listed in both
     * exclude and include returns false. A selected entity can still be spared by the named, tamed
     * or persistent flags, each of which applies only to its own entity kind.
     */
    private boolean eligible(LivingEntity entity, ClearLagConfig.EntityPolicy rules) {
        Object type = entity.m_6095_();
        if (rules.exclude.contains(type)) return false;
        // The include list skips the category flags and the Mob check, so any listed LivingEntity
        // type qualifies. Example: a Monster that is not in include is selected only while hostile
        // is true.
        boolean selected = rules.include.contains(type)
                || entity instanceof Mob mob && (rules.hostile && mob instanceof Monster || rules.passive && mob instanceof Animal
                || rules.ambient && mob instanceof AmbientCreature || rules.water && mob instanceof WaterAnimal);
        if (!selected) return false;
        if (rules.named && entity instanceof Mob && entity.m_8077_()) return false;
        if (rules.tamed && entity instanceof TamableAnimal tamed && tamed.m_21824_()) return false;
        if (rules.persistent && entity instanceof Mob mob && mob.m_21532_()) return false;
        // With bosses false every remaining entity passes. With bosses true, a Wither or an Ender
        // Dragon returns false even when include lists its type.
        return !rules.bosses || !(entity instanceof WitherBoss || entity instanceof EnderDragon);
    }

    @Override
    public int countItems() {
        int count = 0;
        for (ServerLevel level : server.m_129785_()) {
            // Dropped items are only counted here and none are removed.
            for (Entity entity : level.m_8583_()) if (entity instanceof ItemEntity) count++;
        }
        return count;
    }

    @Override
    public void clearItems() {
        // The announcement goes out before anything is removed, so it is sent even when no level
        // holds any items.
        broadcast("§4[ClearLag] All dropped items have been removed!");
        for (ServerLevel level : server.m_129785_()) {
            List<Entity> selected = new ArrayList<>();
            for (Entity entity : level.m_8583_()) if (entity instanceof ItemEntity) selected.add(entity);
            for (Entity entity : selected) entity.m_146870_();
            // A log line is written for every level, including those where zero items were
            // removed.
            Logger.getLogger("ClearLag").info("Removed " + selected.size() + " items from world " + level.m_46472_().m_135782_());
        }
    }

    @Override
    public void broadcast(String message) {
        // The message is sent as a SYSTEM chat message through the m_6846_ player list, with
        // Util.f_137441_ as the sender id.
        server.m_6846_().m_11264_(new TextComponent(message), ChatType.SYSTEM, Util.f_137441_);
    }
}
