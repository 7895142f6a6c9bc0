// Stand-in for Minecraft 1.18.2 (stubs/, see README): a player's 36 slots; slot 0 is the main hand.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];

    public Inventory() { Arrays.fill(items, ItemStack.EMPTY); }

    public int m_36062_() {
        for (int i = 0; i < items.length; i++) if (items[i].isEmpty()) return i;
        return -1;
    }

    public boolean m_36054_(ItemStack stack) {
        int slot = m_36062_();
        if (slot < 0) return false;
        items[slot] = stack;
        return true;
    }

    public ItemStack getSelected() { return items[0]; }
}
