// Stand-in for Minecraft 1.18.2 (stubs/, see README): levels, a player list, and ticks that post Forge's tick events.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();
    private final PlayerList playerList = new PlayerList();
    private int tickCount;

    public Iterable<ServerLevel> m_129785_() { return levels; }

    public int m_129921_() { return tickCount; }

    public PlayerList m_6846_() { return playerList; }

    public ServerLevel createLevel(String dimension) {
        ServerLevel level = new ServerLevel(this, new ResourceKey<>(new ResourceLocation(dimension)));
        levels.add(level);
        return level;
    }

    /**
     * Only the counter changes between the two events, while Minecraft ticks its levels and
     * players between them.
     */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }
}
