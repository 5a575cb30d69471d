// Stand-in for Minecraft's ServerLevel: only the members VerseWorks calls.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunkSource.hasChunk(chunkX, chunkZ);
    }

    /**
     * Any loaded chunk counts as entity-ticking here. In Minecraft a chunk can be loaded without
     * ticking its entities, so this can return true where Minecraft returns false.
     */
    public boolean isPositionEntityTicking(BlockPos pos) {
        return hasChunkAt(pos);
    }

    /**
     * The angle is ignored here, while Minecraft also stores it with the spawn position.
     */
    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        setSharedSpawnPos(pos);
    }

    @Override
    public List<ServerPlayer> players() {
        return liveEntities().stream().filter(e -> e instanceof ServerPlayer).map(e -> (ServerPlayer) e).toList();
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        return getEntityByUuid(uuid);
    }

    public Iterable<Entity> getAllEntities() {
        return liveEntities();
    }

    /** Records one particle send; returns how many of this level's players are within 32 blocks of it. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
            double xOffset, double yOffset, double zOffset, double speed) {
        particles.add(type);
        return (int) players().stream().filter(player -> player.distanceToSqr(x, y, z) < 32.0 * 32.0).count();
    }

    /** Game time +1, block entities ticked through their blocks' tickers, entities ticked, then LevelTickEvent.Post. */
    public void tick(BooleanSupplier hasTimeLeft) {
        setGameTime(getGameTime() + 1);
        tickBlockEntities();
        tickEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }
}
