// Stand-in for Minecraft 1.18.2 (stubs/, see README): the open menu; with no client there is nothing to send.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    public void m_38946_() {
    }
}
