// Stand-in for Minecraft's EntityCollisionContext (package-private here): the empty context.
package net.minecraft.world.phys.shapes;

final class EntityCollisionContext implements CollisionContext {
    static final CollisionContext EMPTY = new EntityCollisionContext();

    private EntityCollisionContext() {
    }
}
