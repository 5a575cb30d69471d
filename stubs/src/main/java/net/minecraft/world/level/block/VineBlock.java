// Stand-in for Minecraft's VineBlock: only the members VerseWorks calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class VineBlock extends Block {
    public static final MapCodec<VineBlock> CODEC = simpleCodec(VineBlock::new);
    public static final BooleanProperty UP = BooleanProperty.create("up");
    public static final BooleanProperty NORTH = BooleanProperty.create("north");
    public static final BooleanProperty EAST = BooleanProperty.create("east");
    public static final BooleanProperty SOUTH = BooleanProperty.create("south");
    public static final BooleanProperty WEST = BooleanProperty.create("west");
    private static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION =
            Map.of(Direction.UP, UP, Direction.NORTH, NORTH, Direction.EAST, EAST, Direction.SOUTH, SOUTH, Direction.WEST, WEST);

    public VineBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(UP, false).setValue(NORTH, false)
                .setValue(EAST, false).setValue(SOUTH, false).setValue(WEST, false));
    }

    @Override
    public MapCodec<VineBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(UP, NORTH, EAST, SOUTH, WEST);
    }

    public static BooleanProperty getPropertyForFace(Direction face) {
        return PROPERTY_BY_DIRECTION.get(face);
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    /** Survives while some face it has is held: by a sturdy neighbour face, or (sides) by the same face of a vine above. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        for (Map.Entry<Direction, BooleanProperty> face : PROPERTY_BY_DIRECTION.entrySet()) {
            if (!state.getValue(face.getValue())) {
                continue;
            }
            BlockPos neighbour = pos.relative(face.getKey());
            if (level.getBlockState(neighbour).isFaceSturdy(level, neighbour, face.getKey().getOpposite())) {
                return true;
            }
            BlockState above = level.getBlockState(pos.above());
            // Any VineBlock above counts here; Minecraft requires the same block.
            if (face.getKey() != Direction.UP && above.getBlock() instanceof VineBlock && above.getValue(face.getValue())) {
                return true;
            }
        }
        return false;
    }
}
