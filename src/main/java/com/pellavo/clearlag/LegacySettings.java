/*
 * Reads three item-clear settings from a legacy Forge config into an array ordered interval,
 * auto-clear threshold, check interval; callers index it by position.
 */
package com.pellavo.clearlag;

import java.io.File;

import net.minecraftforge.common.config.Configuration;

/**
 * Reads item-clear settings from the legacy Forge config unless clearlag/items.json already exists.
 */
final class LegacySettings {
  static int[] read(File legacyFile) {
    // Defaults match each getInt default, so skipping the file yields the same values.
    int[] values = {10, -1, 30};
    if (!legacyFile.isFile() || new File(legacyFile.getParentFile(), "clearlag/items.json").exists())
      return values;
    Configuration old = new Configuration(legacyFile);
    old.load();
    values[0] = old.getInt("Item Clear Interval", "General", 10, -1, 120, "");
    values[1] = old.getInt("Auto Clear Item Threshold", "General", -1, -1, Integer.MAX_VALUE, "");
    values[2] = old.getInt("Auto Clear Check Interval", "General", 30, 5, 600, "");
    return values;
  }
}
