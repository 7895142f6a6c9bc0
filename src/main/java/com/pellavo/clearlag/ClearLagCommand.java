/*
 * Registers the /clearlag command tree with Brigadier. The reload subcommand re-reads the
 * configuration and reports any error. Two deprecated manual entity-clear paths only print a
 * notice. The spawning tool subcommand gives the caller the spawn control tool item. Commands
 * return 1 on success and 0 when they fail or change nothing.
 */
package com.pellavo.clearlag;

import com.mojang.brigadier.CommandDispatcher;

import java.util.logging.Logger;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.level.ServerPlayer;

final class ClearLagCommand {

    static void register(CommandDispatcher<CommandSourceStack> dispatcher, ClearLag mod) {
        // The requires check sits on the root node, so it applies to every subcommand below it.
        dispatcher.register(Commands.m_82127_("clearlag")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("reload").executes(context -> {
                    // mod.config is read when the command runs, so it uses the instance created
                    // for the server that is currently running.
                    String error = mod.config.reload(true);
                    if (error != null) {
                        context.getSource().m_81352_(
                                new TextComponent("ClearLag configuration reload failed: " + error));
                        return 0;
                    }
                    context.getSource().m_81354_(
                            new TextComponent("ClearLag configuration reloaded."), false);
                    return 1;
                }))
                .then(Commands.m_82127_("clear")
                        .then(Commands.m_82127_("entities")
                                .executes(context -> deprecated(context.getSource()))))
                .then(Commands.m_82127_("entities")
                        .then(Commands.m_82127_("clear")
                                .executes(context -> deprecated(context.getSource()))))
                .then(Commands.m_82127_("spawning")
                        .then(Commands.m_82127_("tool")
                                .executes(context -> {
                                    // The setting is read from the current snapshot each time, so
                                    // changing it takes effect after a reload without registering
                                    // the command again.
                                    if (!mod.config.get().general.spawnControlToolEnabled) {
                                        context.getSource().m_81352_(new TextComponent(
                                                "The ClearLag spawn tool is disabled in general.json."));
                                        return 0;
                                    }
                                    ServerPlayer player = context.getSource().m_81375_();
                                    // A negative result from m_36062_ is treated as a full
                                    // inventory; nothing is added and 0 is returned.
                                    if (player.m_150109_().m_36062_() < 0) {
                                        context.getSource().m_81352_(new TextComponent(
                                                "Inventory full; no ClearLag tool was given."));
                                        return 0;
                                    }
                                    // The item is inserted only after both the enabled check and
                                    // the inventory check have passed.
                                    player.m_150109_().m_36054_(SpawnControlTool.create());
                                    player.f_36096_.m_38946_();
                                    context.getSource().m_81354_(new TextComponent(
                                            "ClearLag Spawn Control Tool added to your inventory."), false);
                                    return 1;
                                }))));
    }

    /**
     * Both deprecated paths send this notice to the caller as an error, also write it to the log,
     * and return 0 because nothing is removed.
     */
    private static int deprecated(CommandSourceStack source) {
        String message = "Manual entity cleanup is deprecated on Minecraft 1.16.5+ and removes nothing. "
                + "Use vanilla /kill selectors, for example /kill @e[type=minecraft:slime]. "
                + "Automatic ClearLag cleanup is unchanged.";
        source.m_81352_(new TextComponent(message));
        Logger.getLogger("ClearLag").info(message);
        return 0;
    }
}
