// Stand-in for Minecraft 1.18.2 (stubs/, see README): the Wither.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster {
    public WitherBoss(EntityType<?> type, Level level) { super(type, level); }
}
