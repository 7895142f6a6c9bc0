/*
 * Handles a tool item: a stack of Items.f_42585_ tagged with the boolean clearlagSpawnTool and
 * given a fixed display name. When a held tool is recognised, both entity-interact handlers cancel
 * the normal interaction. For a ServerPlayer they then call use. use checks m_20310_(2), resolves
 * the target's id through EntityIds.idOf and filters repeats through ToolInteractions. It then
 * toggles the id in the spawn deny policy and reports the outcome in chat. forget removes a
 * player's entry from the repeat tracking.
 */
package com.pellavo.clearlag;

import java.io.IOException;
import java.util.UUID;

import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

final class SpawnControlTool {
    private final ToolInteractions interactions = new ToolInteractions();
    private final ClearLagConfig config;
    private final SpawnControlService service;

    SpawnControlTool(ClearLagConfig config, SpawnControlService service) { this.config = config; this.service = service; }

    static ItemStack create() {
        ItemStack stack = new ItemStack(Items.f_42585_);
        // held looks for this same tag key, so the key must match in both places or created tools
        // stop being recognised.
        stack.m_41784_().m_128379_("clearlagSpawnTool", true);
        stack.m_41714_(new TextComponent("ClearLag Spawn Control Tool"));
        return stack;
    }

    void forget(UUID player) { interactions.forget(player); }

    boolean held(ItemStack stack) {
        // Turning off spawnControlToolEnabled makes every stack unrecognised, and the events then
        // pass through untouched. m_41782_ is checked before the tag from m_41783_ is read.
        return config.get().general.spawnControlToolEnabled && stack.m_150930_(Items.f_42585_) && stack.m_41782_() && stack.m_41783_().m_128471_("clearlagSpawnTool");
    }

    void use(ServerPlayer player, Entity target) {
        if (!player.m_20310_(2)) {
            player.m_6352_(new TextComponent("[ClearLag] You do not have permission to use this tool."), player.m_142081_());
            return;
        }
        String id = EntityIds.idOf(target);
        if (id == null) {
            player.m_6352_(new TextComponent("[ClearLag] Target a living mob with a registered entity ID."), player.m_142081_());
            return;
        }
        // This runs only after the permission and id checks, so rejected uses are never recorded.
        // If use reaches the same target again within two server ticks, it returns silently
        // without toggling or messaging. That covers both handlers firing for one click.
        if (!interactions.claim(player.m_142081_(), target.m_142081_(), player.m_20194_().m_129921_())) return;
        try {
            ClearLagConfig.ToggleResult result = service.toggle(id);
            // denied true means the id now sits in the deny list, which is reported as spawning
            // disabled.
            player.m_6352_(new TextComponent("[ClearLag] " + (result.denied ? "Disabled" : "Enabled") + " future spawning for " + result.id + "."), player.m_142081_());
        } catch (IOException ex) {
            // The exception text is shown to the player and nothing is retried.
            player.m_6352_(new TextComponent("[ClearLag] Spawn policy update failed: " + ex.getMessage()), player.m_142081_());
        }
    }

    void interact(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!held(event.getItemStack())) return;
        // Cancellation happens for any entity holding the tool, while use runs only when that
        // entity is a ServerPlayer.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getEntity() instanceof ServerPlayer p) use(p, event.getTarget());
    }

    void interact(PlayerInteractEvent.EntityInteract event) {
        if (!held(event.getItemStack())) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getEntity() instanceof ServerPlayer p) use(p, event.getTarget());
    }
}
