// Stand-in for Minecraft 1.18.2 (stubs/, see README): the base of everything that lives in a level.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class Entity {
    private final EntityType<?> type;
    private final Level level;
    private final UUID uuid = UUID.randomUUID();
    private Component customName;
    private boolean removed;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> m_6095_() { return type; }

    /**
     * Only the removed flag counts, unlike Minecraft's living entities, which also stop being
     * alive at zero health.
     */
    public boolean m_6084_() { return !removed; }

    public void m_146870_() {
        removed = true;
        if (level instanceof ServerLevel server) server.removeEntity(this);
    }

    public boolean m_8077_() { return customName != null; }

    public void setCustomName(Component name) { customName = name; }

    public UUID m_142081_() { return uuid; }

    public boolean m_20310_(int level) { return getPermissionLevel() >= level; }

    protected int getPermissionLevel() { return 0; }

    public MinecraftServer m_20194_() { return level instanceof ServerLevel server ? server.getServer() : null; }

    // Only players read messages.
    public void m_6352_(Component message, UUID sender) {
    }
}
