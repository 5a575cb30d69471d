// Stand-in for Minecraft's EntityTypeTest: only the members VerseWorks calls.
package net.minecraft.world.level.entity;

import javax.annotation.Nullable;

public interface EntityTypeTest<B, T extends B> {

    @Nullable
    T tryCast(B value);

    Class<? extends B> getBaseClass();
}
