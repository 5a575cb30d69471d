// Stand-in for Minecraft's StringRepresentable: only the members VerseWorks calls.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
