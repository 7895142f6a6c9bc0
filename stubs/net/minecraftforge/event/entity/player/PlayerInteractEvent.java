// Stand-in for Forge 40 (stubs/, see README): a player using the main hand's item on an entity.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class PlayerInteractEvent extends PlayerEvent {
    private final Entity target;
    private InteractionResult cancellationResult = InteractionResult.PASS;

    public PlayerInteractEvent(Player player, Entity target) {
        super(player);
        this.target = target;
    }

    public Entity getTarget() { return target; }

    /**
     * This is always slot 0, with no hand carried, while Forge's event names a hand, off hand
     * included, and reads that hand's item.
     */
    public ItemStack getItemStack() { return getPlayer().m_150109_().getSelected(); }

    public InteractionResult getCancellationResult() { return cancellationResult; }

    public void setCancellationResult(InteractionResult result) { cancellationResult = result; }

    public static class EntityInteract extends PlayerInteractEvent {
        public EntityInteract(Player player, Entity target) { super(player, target); }
    }

    public static class EntityInteractSpecific extends PlayerInteractEvent {
        public EntityInteractSpecific(Player player, Entity target) { super(player, target); }
    }
}
