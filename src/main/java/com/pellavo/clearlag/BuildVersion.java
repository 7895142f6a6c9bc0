/*
 * Holds the mod's version string as a constant; it is never instantiated.
 */
package com.pellavo.clearlag;

public final class BuildVersion {

    public static final String VERSION = "2.1.1.1";

    private BuildVersion() {
    }
}
