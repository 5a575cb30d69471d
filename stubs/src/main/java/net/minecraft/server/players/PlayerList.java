// Stand-in for Minecraft's PlayerList: only the members VerseWorks calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;

    /** Stand-in constructor. */
    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** The players of all the server's levels. */
    public List<ServerPlayer> getPlayers() {
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            players.addAll(level.players());
        }
        return players;
    }
}
