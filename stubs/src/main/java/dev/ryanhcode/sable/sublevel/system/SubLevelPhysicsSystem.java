// Stand-in for Sable's SubLevelPhysicsSystem: only the members VerseWorks calls.
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.physics.PhysicsPipeline;
import dev.ryanhcode.sable.physics.impl.rapier.RapierPhysicsPipeline;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.level.Level;

public class SubLevelPhysicsSystem {
    private static final Map<Level, SubLevelPhysicsSystem> SYSTEMS = Collections.synchronizedMap(new WeakHashMap<>());
    private PhysicsPipeline pipeline = new RapierPhysicsPipeline();
    private boolean paused;

    public static SubLevelPhysicsSystem get(Level level) {
        return SYSTEMS.computeIfAbsent(level, ignored -> new SubLevelPhysicsSystem());
    }

    public boolean getPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public PhysicsPipeline getPipeline() {
        return pipeline;
    }
}
