/*
 * Converts between entity id strings and entries in Forge's entity registry.
 */
package com.pellavo.clearlag;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

final class EntityIds {
    static Object livingType(String id) {
        ResourceLocation name = ResourceLocation.m_135820_(id);
        // containsKey is checked before getValue, so only an id that parses and is registered
        // returns a value; any other id returns null.
        return name != null && ForgeRegistries.ENTITIES.containsKey(name) ? ForgeRegistries.ENTITIES.getValue(name) : null;
    }

    static String idOf(Entity entity) {
        // Players and non-living entities return null, and SpawnControlTool reports that as an
        // invalid target.
        if (!(entity instanceof LivingEntity) || entity instanceof Player) return null;
        ResourceLocation id = ForgeRegistries.ENTITIES.getKey(entity.m_6095_());
        return id == null ? null : id.toString();
    }
}
