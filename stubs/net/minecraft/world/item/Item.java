// Stand-in for Minecraft 1.18.2 (stubs/, see README): a kind of item.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    @Override
    public Item m_5456_() { return this; }
}
