// Stand-in for Minecraft's EntityTypeTest: only the members VerseWorks calls.
package net.minecraft.world.level.entity;

import javax.annotation.Nullable;

public interface EntityTypeTest<B, T extends B> {
    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> clazz) {
        return new EntityTypeTest<>() {
            @Nullable
            @Override
            public T tryCast(B value) {
                return clazz.isInstance(value) ? clazz.cast(value) : null;
            }

            @Override
            public Class<? extends B> getBaseClass() {
                return clazz;
            }
        };
    }

    @Nullable
    T tryCast(B value);

    Class<? extends B> getBaseClass();
}
