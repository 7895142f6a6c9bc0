// Stand-in for Minecraft 1.18.2 (stubs/, see README): a namespaced id such as minecraft:zombie.
package net.minecraft.resources;

public class ResourceLocation {
    private final String namespace;
    private final String path;

    public ResourceLocation(String id) {
        int colon = id.indexOf(':');
        namespace = colon > 0 ? id.substring(0, colon) : "minecraft";
        path = id.substring(colon + 1);
        // The + in each pattern rejects an empty path, which Minecraft accepts, and a bad id
        // throws IllegalArgumentException here, not Minecraft's ResourceLocationException.
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9/_.-]+")) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in resource location: " + id);
        }
    }

    public static ResourceLocation m_135820_(String id) {
        try {
            return new ResourceLocation(id);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation o && namespace.equals(o.namespace) && path.equals(o.path);
    }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override
    public String toString() { return namespace + ":" + path; }
}
