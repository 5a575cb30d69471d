// Stand-in for Minecraft's Position: only the members VerseWorks calls.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
