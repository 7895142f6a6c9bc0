// Stand-in for Minecraft 1.18.2 (stubs/, see README): a level, on the server or on a client.
package net.minecraft.world.level;

public abstract class Level implements LevelAccessor {
    public final boolean f_46443_;

    protected Level(boolean clientSide) { this.f_46443_ = clientSide; }

    @Override
    public boolean m_5776_() { return f_46443_; }
}
