// Stand-in for Minecraft's Registry: only the members VerseWorks calls.
package net.minecraft.core;

public interface Registry<T> {
}
