// Stand-in for Sable's RapierPhysicsPipeline: only the members VerseWorks calls.
package dev.ryanhcode.sable.physics.impl.rapier;

import dev.ryanhcode.sable.physics.PhysicsPipeline;
import javax.annotation.Nullable;

public class RapierPhysicsPipeline implements PhysicsPipeline {
    @Nullable
    private Object scene = new Object();

    // Stand-in: lets a run make the native scene invalid (null), as a freed Rapier scene is.
    public void setScene(@Nullable Object scene) {
        this.scene = scene;
    }
}
