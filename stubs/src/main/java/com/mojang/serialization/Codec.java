// Stand-in for Mojang's Codec (DataFixerUpper): only the members VerseWorks calls.
package com.mojang.serialization;

import java.util.function.Supplier;

public interface Codec<A> {
    static <A> Codec<A> unit(A value) {
        return unit(() -> value);
    }

    /**
     * Ignores the supplier, unlike DataFixerUpper, whose unit codec decodes to its value.
     */
    static <A> Codec<A> unit(Supplier<A> value) {
        return new Codec<>() {
        };
    }
}
