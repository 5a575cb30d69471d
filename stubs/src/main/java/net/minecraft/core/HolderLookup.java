// Stand-in for Minecraft's HolderLookup: only the members VerseWorks calls.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
