// Stand-in for Minecraft's MinecraftServer: only the members VerseWorks calls, plus adding and removing levels.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);

    public MinecraftServer() {
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /**
     * Returns a snapshot copy, so later level changes do not show in it; Minecraft returns a live
     * view of its level map.
     */
    public Iterable<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /** Stand-in: the server loads the level (posts LevelEvent.Load). */
    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
    }

    /** Stand-in: the server unloads the level (posts LevelEvent.Unload, then forgets it). */
    public void removeLevel(ServerLevel level) {
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        levels.remove(level.dimension(), level);
    }
}
