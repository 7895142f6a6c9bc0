// Stand-in for Forge 40 (stubs/, see README): the registries the mod reads; the host fills them.
package net.minecraftforge.registries;

import net.minecraft.world.entity.EntityType;

public class ForgeRegistries {
    public static final IForgeRegistry<EntityType<?>> ENTITIES = new ForgeRegistry<>();
}
