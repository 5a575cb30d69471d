// Stand-in for Minecraft's Level: only the members VerseWorks calls. A map of block states (air by default)
// with block entities and entities; what a client or server would show is recorded in public lists.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;
    public final List<Level.PlayedSound> sounds = new ArrayList<>();
    public final List<ParticleOptions> particles = new ArrayList<>();
    public final List<BlockPos> blockUpdates = new ArrayList<>();
    public final List<Integer> levelEvents = new ArrayList<>();

    private static final ResourceKey<Biome> PLAINS = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("plains"));
    private final ResourceKey<Level> dimension;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, Integer> columnTops = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Integer, Entity> entitiesById = new HashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final Map<ResourceKey<Biome>, Holder<Biome>> biomeHolders = new HashMap<>();
    private Function<BlockPos, ResourceKey<Biome>> biomes = pos -> PLAINS;
    private BlockPos spawnPos = BlockPos.ZERO;
    private long gameTime;

    public record PlayedSound(SoundEvent sound, double x, double y, double z, float volume, float pitch) {
    }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** Stand-in: sets the game time (a server advances it by one per tick). */
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public RegistryAccess registryAccess() {
        // Always empty in this stub, while a Minecraft level returns the registries of its loaded
        // game.
        return RegistryAccess.EMPTY;
    }

    @Nullable
    @Override
    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public BlockPos getSharedSpawnPos() {
        return spawnPos;
    }

    protected void setSharedSpawnPos(BlockPos pos) {
        this.spawnPos = pos.immutable();
    }

    // ---- bounds and chunks

    @Override
    public int getMinBuildHeight() {
        // Every dimension here gets fixed bounds of -64 and 384 blocks high, while Minecraft reads
        // them from the dimension type.
        return -64;
    }

    @Override
    public int getHeight() {
        return 384;
    }

    @Override
    public int getSeaLevel() {
        return 63;
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        // Every chunk counts as loaded here, while Minecraft answers true only for loaded chunks.
        return true;
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        // Builds a new chunk object on each call instead of returning the loaded one.
        return new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
    }

    // ---- biomes

    /** Stand-in: which biome each position is in (default minecraft:plains everywhere). */
    public void setBiomes(Function<BlockPos, ResourceKey<Biome>> lookup) {
        this.biomes = lookup;
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return biomeHolders.computeIfAbsent(biomes.apply(pos.immutable()), key -> new Holder.Reference<>(key, new Biome()));
    }

    // ---- blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos.asLong());
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity blockEntity = blockEntities.get(pos.asLong());
        return blockEntity == null || blockEntity.isRemoved() ? null : blockEntity;
    }

    /** Stores the state (by value), keeps, creates or removes the block entity, and with flag 2 sends a block update. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Calls no onPlace, onRemove, neighbour or light updates and reads only flag 2, unlike
        // Minecraft's setBlock.
        if (isOutsideBuildHeight(pos.getY())) {
            return false;
        }
        long key = pos.asLong();
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
            columnTops.merge(BlockPos.asLong(pos.getX(), 0, pos.getZ()), pos.getY(), Math::max);
        }
        BlockEntity blockEntity = blockEntities.get(key);
        if (blockEntity != null && (!state.is(old.getBlock()) || !blockEntity.getType().isValid(state))) {
            blockEntity.setRemoved();
            blockEntities.remove(key);
            blockEntity = null;
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            if (blockEntity == null) {
                blockEntity = entityBlock.newBlockEntity(pos.immutable(), state);
                if (blockEntity != null) {
                    blockEntity.setLevel(this);
                    blockEntities.put(key, blockEntity);
                }
            } else {
                blockEntity.setBlockState(state);
            }
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) {
            sendBlockUpdated(pos, old, state, flags);
        }
        return true;
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity) {
        // dropBlock and entity are ignored, so nothing drops, and the block always becomes air
        // where Minecraft would leave its fluid.
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        levelEvent(2001, pos, Block.getId(state));
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // Records the position, where a server level would send the change to clients.
        blockUpdates.add(pos.immutable());
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        Integer top = columnTops.get(BlockPos.asLong(x, 0, z));
        if (top != null) {
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            for (int y = top; y >= getMinBuildHeight(); y--) {
                if (type.isOpaque().test(getBlockState(cursor.set(x, y, z)))) {
                    return y + 1;
                }
            }
        }
        return getMinBuildHeight();
    }

    @Override
    public boolean canSeeSky(BlockPos pos) {
        // Walks the column up to its highest placed block instead of reading the sky light level
        // as Minecraft does.
        Integer top = columnTops.get(BlockPos.asLong(pos.getX(), 0, pos.getZ()));
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = pos.getY(); top != null && y <= top; y++) {
            if (!getBlockState(cursor.set(pos.getX(), y, pos.getZ())).propagatesSkylightDown(this, cursor)) {
                return false;
            }
        }
        return true;
    }

    /** Ticks every block entity whose block still holds it, through its block's ticker. */
    protected void tickBlockEntities() {
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            BlockPos pos = blockEntity.getBlockPos();
            BlockState state = getBlockState(pos);
            if (!blockEntity.isRemoved() && blockEntities.get(pos.asLong()) == blockEntity
                    && state.getBlock() instanceof EntityBlock entityBlock && blockEntity.getType().isValid(state)) {
                tickBlockEntity(entityBlock, state, blockEntity);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, BlockState state, T blockEntity) {
        BlockEntityTicker<T> ticker = block.getTicker(this, state, (BlockEntityType<T>) blockEntity.getType());
        if (ticker != null) {
            ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
        }
    }

    // ---- entities

    /** Adds the entity (false if it is removed or its UUID is already here). */
    @Override
    public boolean addFreshEntity(Entity entity) {
        Entity present = entitiesByUuid.get(entity.getUUID());
        if (entity.isRemoved() || present != null && !present.isRemoved()) {
            return false;
        }
        entities.add(entity);
        entitiesById.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        return true;
    }

    @Nullable
    public Entity getEntity(int id) {
        Entity entity = entitiesById.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    @Nullable
    protected Entity getEntityByUuid(UUID uuid) {
        Entity entity = entitiesByUuid.get(uuid);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    /** The entities that are not removed, in the order they were added. */
    protected List<Entity> liveEntities() {
        return entities.stream().filter(e -> !e.isRemoved()).toList();
    }

    /** Ticks every entity that is not removed (tickCount +1, then tick()), then drops the removed ones. */
    protected void tickEntities() {
        for (Entity entity : liveEntities()) {
            if (!entity.isRemoved()) {
                entity.tickCount++;
                entity.tick();
            }
        }
        entities.removeIf(entity -> {
            if (entity.isRemoved()) {
                entitiesById.remove(entity.getId(), entity);
                entitiesByUuid.remove(entity.getUUID(), entity);
                return true;
            }
            return false;
        });
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(area) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    @Override
    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB area, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            T cast = entity.isRemoved() ? null : test.tryCast(entity);
            if (cast != null && entity.getBoundingBox().intersects(area) && predicate.test(cast)) {
                found.add(cast);
            }
        }
        return found;
    }

    @Override
    public List<? extends Player> players() {
        return entities.stream().filter(e -> e instanceof Player && !e.isRemoved()).map(e -> (Player) e).toList();
    }

    // ---- what clients would be shown

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Records every call, including sounds for the given player, whom a server leaves out when
        // sending to nearby players.
        sounds.add(new PlayedSound(sound, x, y, z, volume, pitch));
    }

    @Override
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        // Records only the options and drops position and speed, where Minecraft's addParticle
        // shows nothing on a server.
        particles.add(particle);
    }

    @Override
    public void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) {
        // Keeps only the type, where a server sends type, position and data to nearby players.
        levelEvents.add(type);
    }
}
