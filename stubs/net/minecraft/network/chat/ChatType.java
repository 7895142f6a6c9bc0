// Stand-in for Minecraft 1.18.2 (stubs/, see README): where a chat line is shown.
package net.minecraft.network.chat;

public enum ChatType {
    SYSTEM
}
