// Stand-in for Mojang's Axis: only the members VerseWorks calls.
package com.mojang.math;

import org.joml.Quaternionf;

import net.minecraft.util.Mth;

@FunctionalInterface
public interface Axis {
    Axis YP = radians -> new Quaternionf().rotationY(radians);
    Axis ZP = radians -> new Quaternionf().rotationZ(radians);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation(degrees * Mth.DEG_TO_RAD);
    }
}
