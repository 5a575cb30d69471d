/*
 * Names the four pod stages, each with a lowercase serialized name. Only NORMAL and MATURE answer
 * true to isColliding.
 */
package com.welritor.verseworks.block;

import net.minecraft.util.StringRepresentable;

public enum WarpPodStage implements StringRepresentable {
    NORMAL("normal"),
    MATURE("mature"),
    OPEN("open"),
    DEAD("dead");

    private final String serializedName;

    WarpPodStage(String serializedName) {
        this.serializedName = serializedName;
    }

    @Override
    public String getSerializedName() {
        return this.serializedName;
    }

    public boolean isColliding() {
        return this == NORMAL || this == MATURE;
    }
}
