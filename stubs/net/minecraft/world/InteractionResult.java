// Stand-in for Minecraft 1.18.2 (stubs/, see README): how an interaction ended.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, PASS
}
