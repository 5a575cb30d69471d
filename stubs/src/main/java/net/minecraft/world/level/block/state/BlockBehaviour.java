// Stand-in for Minecraft's BlockBehaviour: only the members VerseWorks calls.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final boolean hasCollision;
    protected final BlockBehaviour.Properties properties;

    public BlockBehaviour(BlockBehaviour.Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
    }

    protected abstract MapCodec<? extends Block> codec();

    public static <B extends Block> MapCodec<B> simpleCodec(Function<BlockBehaviour.Properties, B> factory) {
        return MapCodec.unit(() -> factory.apply(Properties.of()));
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return hasCollision ? state.getShape(level, pos) : Shapes.empty();
    }

    protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
        return getCollisionShape(state, level, pos, CollisionContext.empty());
    }

    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return !Block.isShapeFullBlock(state.getShape(level, pos)) && state.getFluidState().isEmpty();
    }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    public static class Properties {
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean isAir;
        boolean replaceable;
        boolean isRandomlyTicking;
        float destroyTime;
        float explosionResistance;
        ToIntFunction<BlockState> lightEmission = state -> 0;

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        public Properties noCollission() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties randomTicks() {
            this.isRandomlyTicking = true;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        private static Map<TagKey<Block>, Set<Block>> tags;
        private VoxelShape cachedCollisionShape;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            super(owner, values);
        }

        protected abstract BlockState asState();

        public Block getBlock() {
            return owner;
        }

        public boolean is(Block block) {
            return owner == block;
        }

        /**
         * Only two tags are known here: dirt, meaning dirt, grass block and moss block, and
         * leaves, meaning any LeavesBlock; every other tag gives false. Minecraft takes tag
         * members from loaded data, and its dirt tag also holds blocks such as podzol and
         * mycelium.
         */
        public boolean is(TagKey<Block> tag) {
            if (tags == null) {
                tags = Map.of(BlockTags.DIRT, Set.of(Blocks.DIRT, Blocks.GRASS_BLOCK, Blocks.MOSS_BLOCK));
            }
            return tag.equals(BlockTags.LEAVES) && owner instanceof LeavesBlock || tags.getOrDefault(tag, Set.of()).contains(owner);
        }

        public boolean isAir() {
            return owner.properties.isAir;
        }

        public boolean canBeReplaced() {
            return owner.properties.replaceable;
        }

        public boolean canOcclude() {
            return owner.properties.canOcclude;
        }

        public FluidState getFluidState() {
            return owner.getFluidState(asState());
        }

        public VoxelShape getShape(BlockGetter level, BlockPos pos) {
            return owner.getShape(asState(), level, pos, CollisionContext.empty());
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            return getCollisionShape(level, pos, CollisionContext.empty());
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner.getCollisionShape(asState(), level, pos, context);
        }

        /** Full-block support on that face, read from the block's support (collision) shape. */
        public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
            double e = 1.0E-7;
            // A face counts only when a single box of the support shape spans it edge to edge,
            // within 1.0E-7, while Minecraft also counts a face that several boxes cover together.
            for (AABB b : owner.getBlockSupportShape(asState(), level, pos).toAabbs()) {
                boolean spansX = b.minX <= e && b.maxX >= 1 - e;
                boolean spansY = b.minY <= e && b.maxY >= 1 - e;
                boolean spansZ = b.minZ <= e && b.maxZ >= 1 - e;
                boolean covers = switch (face) {
                    case DOWN -> b.minY <= e && spansX && spansZ;
                    case UP -> b.maxY >= 1 - e && spansX && spansZ;
                    case NORTH -> b.minZ <= e && spansX && spansY;
                    case SOUTH -> b.maxZ >= 1 - e && spansX && spansY;
                    case WEST -> b.minX <= e && spansY && spansZ;
                    case EAST -> b.maxX >= 1 - e && spansY && spansZ;
                };
                if (covers) {
                    return true;
                }
            }
            return false;
        }

        public boolean canSurvive(LevelReader level, BlockPos pos) {
            return owner.canSurvive(asState(), level, pos);
        }

        /** Legacy "solid" rule: a collision box at least a block tall or of average size 0.73; cobweb never. */
        public boolean blocksMotion() {
            if (cachedCollisionShape == null) {
                cachedCollisionShape = getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
            }
            // Minecraft also rules out bamboo sapling and honours blocks forced solid or not solid
            // in their properties, while here cobweb is the only exception.
            if (owner == Blocks.COBWEB || cachedCollisionShape.isEmpty()) {
                return false;
            }
            AABB b = cachedCollisionShape.bounds();
            return b.getXsize() * b.getYsize() * b.getZsize() > 0
                    && ((b.getXsize() + b.getYsize() + b.getZsize()) / 3.0 >= 0.7291666666666666 || b.getYsize() >= 1.0);
        }

        public boolean propagatesSkylightDown(BlockGetter level, BlockPos pos) {
            return owner.propagatesSkylightDown(asState(), level, pos);
        }

        public boolean isSolidRender(BlockGetter level, BlockPos pos) {
            return canOcclude() && Block.isShapeFullBlock(getShape(level, pos));
        }

        public void attack(Level level, BlockPos pos, Player player) {
            owner.attack(asState(), level, pos, player);
        }

        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
            return owner.useWithoutItem(asState(), level, hitResult.getBlockPos(), player, hitResult);
        }
    }
}
