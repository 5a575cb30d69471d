// Stand-in for Mojang's MapCodec (DataFixerUpper): only the members VerseWorks calls.
package com.mojang.serialization;

import java.util.function.Supplier;

public abstract class MapCodec<A> {
    public static <A> MapCodec<A> unit(A value) {
        return unit(() -> value);
    }

    /**
     * Ignores the supplier, unlike DataFixerUpper's unit map codec.
     */
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
        };
    }

    public Codec<A> codec() {
        return new Codec<>() {
        };
    }
}
