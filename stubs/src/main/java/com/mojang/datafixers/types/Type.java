// Stand-in for Mojang's Type (DataFixerUpper): only the type, as BlockEntityType.Builder.build's argument.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
