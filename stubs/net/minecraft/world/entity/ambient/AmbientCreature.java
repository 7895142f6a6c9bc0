// Stand-in for Minecraft 1.18.2 (stubs/, see README): an ambient creature such as a bat.
package net.minecraft.world.entity.ambient;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class AmbientCreature extends Mob {
    public AmbientCreature(EntityType<?> type, Level level) { super(type, level); }
}
