// Stand-in for Forge 40 (stubs/, see README): a registry of things by id.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    boolean containsKey(ResourceLocation key);

    V getValue(ResourceLocation key);

    ResourceLocation getKey(V value);

    void register(ResourceLocation key, V value);
}
