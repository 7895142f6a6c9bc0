// Stand-in for Forge 40 (stubs/, see README): takes the extension points a mod registers.
package net.minecraftforge.fml;

import java.util.function.Supplier;

public class ModLoadingContext {
    private static final ModLoadingContext CONTEXT = new ModLoadingContext();

    public static ModLoadingContext get() { return CONTEXT; }

    // The stand-in has no clients whose version it would test, so nothing is kept.
    public <T extends Record & IExtensionPoint<T>> void registerExtensionPoint(Class<? extends T> point, Supplier<T> extension) {
    }
}
