// Stand-in for Minecraft's DataComponentType: only the members VerseWorks calls.
package net.minecraft.core.component;

public interface DataComponentType<T> {
}
