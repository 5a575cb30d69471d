// Stand-in for Sable's StaticPhysicsPipeline: only the members VerseWorks calls.
package dev.ryanhcode.sable.physics.impl.none;

import dev.ryanhcode.sable.physics.PhysicsPipeline;

public class StaticPhysicsPipeline implements PhysicsPipeline {
    public StaticPhysicsPipeline() {
    }
}
