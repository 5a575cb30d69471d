// Stand-in for Minecraft's ServerChunkCache: only the members VerseWorks calls. Every chunk counts as loaded
// unless marked otherwise.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    private final Set<ChunkPos> unloaded = new HashSet<>();
    private int pendingTasks;

    ServerChunkCache() {
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return !unloaded.contains(new ChunkPos(chunkX, chunkZ));
    }

    public int getPendingTasksCount() {
        return pendingTasks;
    }

    /** Stand-in: how many chunk tasks are still pending. */
    public void setPendingTasksCount(int pendingTasks) {
        this.pendingTasks = pendingTasks;
    }

    /** Stand-in: marks a chunk loaded or not. */
    public void setChunkLoaded(int chunkX, int chunkZ, boolean loaded) {
        if (loaded) {
            unloaded.remove(new ChunkPos(chunkX, chunkZ));
        } else {
            unloaded.add(new ChunkPos(chunkX, chunkZ));
        }
    }
}
