// Stand-in for Sable's PhysicsPipeline: only the members VerseWorks calls.
package dev.ryanhcode.sable.physics;

public interface PhysicsPipeline {
}
