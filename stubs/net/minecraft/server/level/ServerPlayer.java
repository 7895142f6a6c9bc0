// Stand-in for Minecraft 1.18.2 (stubs/, see README): a connected player with an op level.
package net.minecraft.server.level;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final int permissionLevel;

    public ServerPlayer(ServerLevel level, int permissionLevel) {
        super(EntityType.f_20532_, level);
        this.permissionLevel = permissionLevel;
    }

    @Override
    protected int getPermissionLevel() { return permissionLevel; }
}
