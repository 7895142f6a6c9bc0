// Stand-in for Minecraft 1.18.2 (stubs/, see README): an item with its tag and name.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);
    private final Item item;
    private CompoundTag tag;
    private Component hoverName;

    public ItemStack(ItemLike item) { this.item = item == null ? null : item.m_5456_(); }

    public boolean isEmpty() { return item == null; }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public boolean m_41782_() { return tag != null; }

    public CompoundTag m_41783_() { return tag; }

    /**
     * The name is kept apart from the tag, so m_41782_ stays false, where Minecraft writes it into
     * a created tag.
     */
    public ItemStack m_41714_(Component name) {
        hoverName = name;
        return this;
    }

    public boolean m_150930_(Item other) { return item == other; }
}
