package com.pellavo.clearlag;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/** What the spawn tool test leaves out: a repeat is the same target within two ticks, nothing else. */
class ToolInteractionsTest {
    @Test
    void onlyTheSameTargetWithinTwoTicksIsARepeat() {
        ToolInteractions uses = new ToolInteractions();
        UUID player = UUID.randomUUID();
        UUID first = UUID.randomUUID();
        UUID second = UUID.randomUUID();
        assertTrue(uses.claim(player, first, 100));
        assertTrue(uses.claim(player, second, 100));
        assertTrue(uses.claim(player, second, 102));
        assertTrue(uses.claim(player, second, 50));
    }
}
