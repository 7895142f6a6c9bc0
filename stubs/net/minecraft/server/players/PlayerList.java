// Stand-in for Minecraft 1.18.2 (stubs/, see README): broadcasts print to the console and are kept.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;

public class PlayerList {
    public final List<String> broadcasts = new ArrayList<>();

    public void m_11264_(Component message, ChatType type, UUID sender) {
        System.out.println("[broadcast] " + message.getString());
        broadcasts.add(message.getString());
    }
}
