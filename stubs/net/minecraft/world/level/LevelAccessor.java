// Stand-in for Minecraft 1.18.2 (stubs/, see README): the view of a level that spawn events give.
package net.minecraft.world.level;

public interface LevelAccessor {
    boolean m_5776_();
}
