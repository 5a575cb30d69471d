/*
 * A berry block whose right-click, on the server only, hands the position and the clicking player
 * to WhisperGroveHelper.transformStaleGrove.
 */
package com.welritor.verseworks.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The berry atop a stale whisper grove. Picking it wakes the grove: it turns into a whisper
 * spider that hunts the picker.
 */
public final class StaleWhisperBerryBlock extends Block {
    public static final MapCodec<StaleWhisperBerryBlock> CODEC = simpleCodec(StaleWhisperBerryBlock::new);

    public StaleWhisperBerryBlock(Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<StaleWhisperBerryBlock> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The client does nothing here; the grove change comes from the server.
        if (level instanceof ServerLevel serverLevel) {
            WhisperGroveHelper.transformStaleGrove(serverLevel, pos, player);
        }
        // Returns SUCCESS on the client, so the hand swings, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
