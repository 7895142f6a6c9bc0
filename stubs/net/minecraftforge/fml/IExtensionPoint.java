// Stand-in for Forge 40 (stubs/, see README): what a mod tells the loader about itself.
package net.minecraftforge.fml;

import java.util.function.BiPredicate;
import java.util.function.Supplier;

public interface IExtensionPoint<T extends Record> {
    // The version sent to clients, and the test of the version a remote side sends.
    record DisplayTest(Supplier<String> suppliedVersion, BiPredicate<String, Boolean> remoteVersionTest)
            implements IExtensionPoint<DisplayTest> {
    }
}
