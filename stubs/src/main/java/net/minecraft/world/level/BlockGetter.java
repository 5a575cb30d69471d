// Stand-in for Minecraft's BlockGetter: only the members VerseWorks calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter extends LevelHeightAccessor {
    @Nullable
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** Walks the blocks along the segment in order and returns the first hit on their (collision) shapes, or a miss at the end. */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 back = from.subtract(to);
        BlockHitResult miss = BlockHitResult.miss(to, Direction.getNearest((float) back.x, (float) back.y, (float) back.z), BlockPos.containing(to.x, to.y, to.z));
        if (from.equals(to)) {
            return miss;
        }
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int endX = Mth.floor(to.x), endY = Mth.floor(to.y), endZ = Mth.floor(to.z);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double deltaX = stepX == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
        double deltaY = stepY == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double maxX = stepX == 0 ? Double.MAX_VALUE : deltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double maxY = stepY == 0 ? Double.MAX_VALUE : deltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double maxZ = stepZ == 0 ? Double.MAX_VALUE : deltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        int steps = Math.abs(endX - x) + Math.abs(endY - y) + Math.abs(endZ - z);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int i = 0; i <= steps; i++) {
            cursor.set(x, y, z);
            BlockState state = getBlockState(cursor);
            BlockHitResult hit = clipShape(context.getBlockShape(state, this, cursor), from, to, cursor);
            if (hit != null) {
                return hit;
            }
            if (maxX < maxY && maxX < maxZ) {
                x += stepX;
                maxX += deltaX;
            } else if (maxY < maxZ) {
                y += stepY;
                maxY += deltaY;
            } else {
                z += stepZ;
                maxZ += deltaZ;
            }
        }
        return miss;
    }

    /** The nearest entry of the segment into the shape placed at pos; a start inside the shape hits at once. */
    @Nullable
    private static BlockHitResult clipShape(VoxelShape shape, Vec3 from, Vec3 to, BlockPos pos) {
        if (shape.isEmpty()) {
            return null;
        }
        Vec3 d = to.subtract(from);
        Vec3 nudged = from.add(d.scale(0.001));
        double best = Double.MAX_VALUE;
        Direction bestFace = null;
        for (AABB local : shape.toAabbs()) {
            AABB box = local.move(pos.getX(), pos.getY(), pos.getZ());
            if (box.contains(nudged)) {
                return new BlockHitResult(nudged, Direction.getNearest((float) d.x, (float) d.y, (float) d.z).getOpposite(), pos.immutable(), true);
            }
            double enter = 0.0, exit = 1.0;
            Direction face = null;
            double[] o = {from.x, from.y, from.z}, v = {d.x, d.y, d.z};
            double[] lo = {box.minX, box.minY, box.minZ}, hi = {box.maxX, box.maxY, box.maxZ};
            Direction[] negative = {Direction.WEST, Direction.DOWN, Direction.NORTH};
            boolean missed = false;
            for (int a = 0; a < 3 && !missed; a++) {
                if (Math.abs(v[a]) < 1.0E-12) {
                    missed = o[a] < lo[a] || o[a] > hi[a];
                    continue;
                }
                double t1 = (lo[a] - o[a]) / v[a], t2 = (hi[a] - o[a]) / v[a];
                double near = Math.min(t1, t2);
                if (near > enter) {
                    enter = near;
                    face = v[a] > 0 ? negative[a] : negative[a].getOpposite();
                }
                exit = Math.min(exit, Math.max(t1, t2));
                missed = enter > exit;
            }
            if (!missed && face != null && enter < best) {
                best = enter;
                bestFace = face;
            }
        }
        return bestFace == null ? null : new BlockHitResult(from.add(d.scale(best)), bestFace, pos.immutable(), false);
    }
}
