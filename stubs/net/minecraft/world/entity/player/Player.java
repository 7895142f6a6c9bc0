// Stand-in for Minecraft 1.18.2 (stubs/, see README): a player; messages sent to it print and are kept.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public final List<String> messages = new ArrayList<>();
    public AbstractContainerMenu f_36096_ = new AbstractContainerMenu();
    private final Inventory inventory = new Inventory();

    /**
     * Takes a type and level; the game's Player takes a level, position, rotation and profile.
     */
    public Player(EntityType<?> type, Level level) { super(type, level); }

    public Inventory m_150109_() { return inventory; }

    @Override
    public void m_6352_(Component message, UUID sender) {
        System.out.println("[to player] " + message.getString());
        messages.add(message.getString());
    }
}
