// Stand-in for Minecraft 1.18.2 (stubs/, see README): an animal a player can tame.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class TamableAnimal extends Animal {
    private boolean tame;

    public TamableAnimal(EntityType<?> type, Level level) { super(type, level); }

    public boolean m_21824_() { return tame; }

    public void setTame(boolean tame) { this.tame = tame; }
}
