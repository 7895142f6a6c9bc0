/*
 * Resolves command-argument entity IDs to living entity classes, then removes matching loaded
 * living entities in every non-null server world, sparing players and armor stands, and logs and
 * returns a summary. Every ID is validated before any removal, so one bad ID removes nothing.
 */
package com.pellavo.clearlag;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Logger;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityArmorStand;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.WorldServer;

/**
 * Removes loaded living entities without touching players or armor stands.
 */
public final class ManualEntityCleanup {
  private final MinecraftServer server;

  public ManualEntityCleanup(MinecraftServer server) {
    this.server = server;
  }

  /** Entity IDs are read from args starting at firstType; with none, every eligible living type is cleared. */
  public String clear(String[] args, int firstType) {
    Set<Class<?>> types = new LinkedHashSet<>();
    String singleId = null;
    for (int i = firstType; i < args.length; i++) {
      // Accepts an optional lowercase namespace and colon before a lowercase path: minecraft:slime
      // and slime pass, Minecraft:Slime throws.
      if (!args[i].matches("(?:[a-z0-9_.-]+:)?[a-z0-9/._-]+"))
        throw new IllegalArgumentException("Invalid entity ID: " + args[i] + ". Use a native registry ID such as minecraft:slime.");
      Class<?> type = EntityIds.livingType(args[i]);
      // Armor stand types are refused even when the lookup resolves them.
      if (type == null || EntityArmorStand.class.isAssignableFrom(type))
        throw new IllegalArgumentException("Unknown or ineligible living entity ID: " + args[i] + ". Use minecraft:slime or modid:entity_name.");
      // Duplicates collapse: minecraft:slime minecraft:slime yields one type, so messages use the
      // single-type form and name the first ID given.
      if (types.add(type) && singleId == null) singleId = args[i];
    }

    int removed = 0;
    for (WorldServer world : server.field_71305_c) {
      if (world == null) continue;
      for (Object object : world.field_72996_f) {
        if (!(object instanceof EntityLivingBase)
            || object instanceof EntityPlayer
            || object instanceof EntityArmorStand) continue;
        EntityLivingBase living = (EntityLivingBase) object;
        // An empty set matches every eligible entity; otherwise the runtime class must equal a
        // requested class, so subclasses are not matched.
        if (!living.func_70089_S() || !(types.isEmpty() || types.contains(living.getClass()))) continue;
        living.func_70106_y();
        removed++;
      }
    }
    String message;
    // The wording follows the count of distinct resolved types, not of arguments.
    if (types.isEmpty())
      message = removed == 0
          ? "ClearLag found no loaded eligible living entities."
          : "ClearLag removed " + removed + " living entities.";
    else if (types.size() == 1)
      message = removed == 0
          ? "ClearLag found no loaded entities matching " + singleId + "."
          : "ClearLag removed " + removed + " " + singleId + " entities.";
    else
      message = removed == 0
          ? "ClearLag found no loaded entities matching " + types.size() + " requested types."
          : "ClearLag removed " + removed + " entities across " + types.size() + " requested types.";
    Logger.getLogger("ClearLag").info(message);
    return message;
  }
}
