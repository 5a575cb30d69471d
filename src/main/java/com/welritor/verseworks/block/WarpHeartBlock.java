/*
 * An unmineable block with a block entity, ticked differently on each side. Left-click attacks are
 * turned into damage calls on that entity.
 */
package com.welritor.verseworks.block;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The heart of a warp wound. It cannot be mined; players wear it down by attacking it, which
 * {@link WarpHeartBlockEntity#hurtByPlayer} resolves against its guardian.
 */
public final class WarpHeartBlock extends BaseEntityBlock {
    public static final MapCodec<WarpHeartBlock> CODEC = simpleCodec(WarpHeartBlock::new);

    public WarpHeartBlock(Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<WarpHeartBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WarpHeartBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper returns null unless type is the warp heart type, so only this block's
        // own entity ticks. The client and server get different tick methods.
        return level.isClientSide()
                ? createTickerHelper(type, VerseBlockEntities.WARP_HEART.get(), WarpHeartBlockEntity::clientTick)
                : createTickerHelper(type, VerseBlockEntities.WARP_HEART.get(), WarpHeartBlockEntity::serverTick);
    }

    /**
     * Each hit deals the player's attack damage to the heart, unless a guardian takes it.
     */
    @Override
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
        // Only the server applies damage, and only when the block entity is present and of the
        // right class. getAttributeValue includes the modifiers of the held weapon, so a bare hand
        // deals the base 1.0.
        if (level instanceof ServerLevel serverLevel && level.getBlockEntity(pos) instanceof WarpHeartBlockEntity heart) {
            heart.hurtByPlayer(serverLevel, player, (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE));
        }
    }
}
