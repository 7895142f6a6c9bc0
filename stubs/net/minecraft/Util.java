// Stand-in for Minecraft 1.18.2 (stubs/, see README): the nil sender of system messages.
package net.minecraft;

import java.util.UUID;

public final class Util {
    public static final UUID f_137441_ = new UUID(0L, 0L);

    private Util() {
    }
}
