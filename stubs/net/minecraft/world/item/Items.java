// Stand-in for Minecraft 1.18.2 (stubs/, see README): the vanilla items the mod names.
package net.minecraft.world.item;

public class Items {
    public static final Item f_42585_ = new Item();
}
