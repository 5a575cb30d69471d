// Stand-in for Minecraft's ServerPlayer: only the members VerseWorks calls.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    // Stand-in signature: the real constructor also takes a GameProfile and ClientInformation.
    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level, level.getSharedSpawnPos(), 0.0F);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) this.level();
    }

    public boolean setGameMode(GameType gameMode) {
        if (this.gameType == gameMode) {
            return false;
        }
        this.gameType = gameMode;
        return true;
    }
}
