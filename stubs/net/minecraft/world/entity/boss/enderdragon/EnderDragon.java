// Stand-in for Minecraft 1.18.2 (stubs/, see README): the Ender Dragon.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob {
    public EnderDragon(EntityType<?> type, Level level) { super(type, level); }
}
