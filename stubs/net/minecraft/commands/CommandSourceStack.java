// Stand-in for Minecraft 1.18.2 (stubs/, see README): who runs a command; replies print and are kept.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    public final List<String> failures = new ArrayList<>();
    public final List<String> successes = new ArrayList<>();
    private final ServerPlayer player;
    private final int permissionLevel;

    // A null player is the server console.
    public CommandSourceStack(ServerPlayer player, int permissionLevel) {
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public boolean m_6761_(int level) { return permissionLevel >= level; }

    public void m_81352_(Component message) {
        System.out.println("[failure] " + message.getString());
        failures.add(message.getString());
    }

    /**
     * allowLogging is ignored here; in Minecraft a true value can also pass the message on to the
     * operators online.
     */
    public void m_81354_(Component message, boolean allowLogging) {
        System.out.println("[success] " + message.getString());
        successes.add(message.getString());
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }
}
