/*
 * Decides whether a spawn type is blocked under the current spawning policy, and passes id toggles
 * on to the config.
 */
package com.pellavo.clearlag;

import java.io.IOException;

public final class SpawnControlService {
    private final ClearLagConfig config;

    public SpawnControlService(ClearLagConfig config) { this.config = config; }

    public boolean denied(Object type) {
        ClearLagConfig.SpawnPolicy rules = config.get().spawning;
        // A type is blocked only while spawning control is enabled, the type is in deny, and allow
        // does not also list it, so allow overrides deny.
        return rules.enabled && rules.deny.contains(type) && !rules.allow.contains(type);
    }

    public ClearLagConfig.ToggleResult toggle(String id) throws IOException {
        return config.toggleDeniedEntity(id);
    }
}
