// Stand-in for Minecraft's LocalPlayer: only the members VerseWorks calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level) {
        super(level, BlockPos.ZERO, 0.0F);
    }
}
