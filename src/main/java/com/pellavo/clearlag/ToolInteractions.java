/*
 * Records each player's last tool use, as a target and a tick, so repeated uses can be filtered.
 */
package com.pellavo.clearlag;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class ToolInteractions {
    private final Map<UUID, Use> uses = new HashMap<>();

    // Rejects a repeated use on the same target within two ticks of the previous one.
    public boolean claim(UUID player, UUID target, long tick) {
        // Only one use is kept per player, so using the tool on a different target replaces the
        // stored entry.
        Use previous = uses.get(player);
        // Example: the previous use was on target T at tick 100. Tick 101 on T is rejected, and
        // tick 102 is accepted and stored. A tick lower than the stored one is accepted as well.
        if (previous != null && previous.target.equals(target) && tick >= previous.tick && tick - previous.tick < 2) return false;
        uses.put(player, new Use(target, tick));
        return true;
    }
    public void forget(UUID player) { uses.remove(player); }
    public void clear() { uses.clear(); }

    private static final class Use {
        final UUID target;
        final long tick;
        Use(UUID target, long tick) { this.target = target; this.tick = tick; }
    }
}
