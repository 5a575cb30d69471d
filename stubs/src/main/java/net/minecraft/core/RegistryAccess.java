// Stand-in for Minecraft's RegistryAccess: only the members VerseWorks calls.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess.Frozen EMPTY = new Frozen() {
    };

    interface Frozen extends RegistryAccess {
    }
}
