/*
 * Builds two kinds of surface maze at a fixed floor height of y 64: a stained-glass grid maze with
 * a glass roof and an open-topped ice labyrinth. Each maze is laid out per square region (96 or
 * 128 blocks) as boolean plan arrays, seeded only from seedOffset and the region coordinates.
 * applySurface stamps every chunk column whose biome matches, and placeLoot puts chests at the
 * plans' chamber centres. The two entry points rebuild plans in their own per-call maps, so chests
 * line up with carved chambers only because plan creation is deterministic. Chests are placed only
 * on a sturdy floor, such as the ice or snow block that applySurface lays at y 64.
 */
package com.welritor.verseworks.worldgen;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.storage.loot.LootTable;

public final class LiminalMazeGenerator {
    private LiminalMazeGenerator() {
    }

    /**
     * Visits all 256 columns of the chunk and asks the caller's lookup for the biome at y 64.
     * Columns in any other biome are left untouched. Because 96 and 128 are multiples of 16, a
     * chunk lies in exactly one region per kind, so the per-call map builds at most two plans.
     */
    public static void applySurface(ChunkAccess chunk, long seedOffset, BiomeLookup biomeLookup) {
        Map<RegionKey, RegionPlan> plans = new HashMap<>();
        ChunkPos pos = chunk.getPos();
        int minY = chunk.getMinBuildHeight();
        int maxY = chunk.getMinBuildHeight() + chunk.getHeight() - 1;
        // One mutable position is reused for every column; each helper sets it before every read
        // or write.
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();

        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                int worldX = pos.getMinBlockX() + localX;
                int worldZ = pos.getMinBlockZ() + localZ;
                ResourceLocation biome = biomeLookup.biomeId(worldX, SURFACE_Y, worldZ);
                if (VerseBiomes.RAINBOW_MAZE.equals(biome)) {
                    // The cast holds because keys carry their kind, and a RAINBOW key in this map
                    // only ever maps to a plan built by createRainbowPlan.
                    RainbowPlan plan = (RainbowPlan) plans.computeIfAbsent(regionKey(MazeKind.RAINBOW, worldX, worldZ),
                            key -> createRainbowPlan(seedOffset, key.regionX(), key.regionZ()));
                    stampRainbowColumn(chunk, mutable, worldX, worldZ, minY, maxY, plan);
                } else if (VerseBiomes.GLACIAL_LABYRINTH.equals(biome)) {
                    GlacialPlan plan = (GlacialPlan) plans.computeIfAbsent(regionKey(MazeKind.GLACIAL, worldX, worldZ),
                            key -> createGlacialPlan(seedOffset, key.regionX(), key.regionZ()));
                    stampGlacialColumn(chunk, mutable, worldX, worldZ, minY, maxY, plan);
                }
            }
        }
    }

    /**
     * Runs as a separate pass with its own plan map, so it recomputes the same plans that
     * applySurface used for this chunk.
     */
    public static void placeLoot(WorldGenLevel level, ChunkAccess chunk, long seedOffset) {
        Map<RegionKey, RegionPlan> plans = new HashMap<>();
        ChunkPos pos = chunk.getPos();
        int minX = pos.getMinBlockX();
        int maxX = pos.getMaxBlockX();
        int minZ = pos.getMinBlockZ();
        int maxZ = pos.getMaxBlockZ();
        collectLoot(level, chunk, seedOffset, plans, MazeKind.RAINBOW, minX, maxX, minZ, maxZ);
        collectLoot(level, chunk, seedOffset, plans, MazeKind.GLACIAL, minX, maxX, minZ, maxZ);
    }

    private static void collectLoot(
            WorldGenLevel level,
            ChunkAccess chunk,
            long seedOffset,
            Map<RegionKey, RegionPlan> plans,
            MazeKind kind,
            int minX,
            int maxX,
            int minZ,
            int maxZ
    ) {
        int size = kind == MazeKind.RAINBOW ? RAINBOW_REGION_SIZE : GLACIAL_REGION_SIZE;
        // floorDiv rounds toward negative infinity, so a chunk spanning x -16..-1 gives region -1
        // at both ends, where plain division would give 0.
        int minRegionX = Math.floorDiv(minX, size);
        int maxRegionX = Math.floorDiv(maxX, size);
        int minRegionZ = Math.floorDiv(minZ, size);
        int maxRegionZ = Math.floorDiv(maxZ, size);

        for (int regionX = minRegionX; regionX <= maxRegionX; regionX++) {
            for (int regionZ = minRegionZ; regionZ <= maxRegionZ; regionZ++) {
                RegionKey key = new RegionKey(kind, regionX, regionZ);
                // The map is shared by both kinds, and RegionKey includes the kind, so rainbow and
                // glacial plans with equal region coordinates stay separate.
                RegionPlan plan = plans.computeIfAbsent(key, candidate -> kind == MazeKind.RAINBOW
                        ? createRainbowPlan(seedOffset, candidate.regionX(), candidate.regionZ())
                        : createGlacialPlan(seedOffset, candidate.regionX(), candidate.regionZ()));
                for (LootSpot spot : plan.lootSpots()) {
                    // Only spots inside this chunk's block bounds are written here.
                    if (spot.worldX() < minX || spot.worldX() > maxX || spot.worldZ() < minZ || spot.worldZ() > maxZ) {
                        continue;
                    }
                    // The biome is taken from the level rather than the caller's lookup. A holder
                    // without a key maps to null and is skipped.
                    ResourceLocation biome = level.getBiome(new BlockPos(spot.worldX(), SURFACE_Y, spot.worldZ()))
                            .unwrapKey()
                            .map(ResourceKey::location)
                            .orElse(null);
                    // Stops a chest from appearing where a region's chamber centre falls outside
                    // the maze biome, because no maze floor was stamped there.
                    if (biome == null || !expectedBiome(kind).equals(biome)) {
                        continue;
                    }

                    BlockPos chestPos = new BlockPos(spot.worldX(), SURFACE_Y + 1, spot.worldZ());
                    BlockPos floorPos = chestPos.below();
                    // The floor under the chest is y 64, which applySurface fills with ice or snow
                    // block in maze columns. A missing or non-solid floor skips the chest.
                    if (!chunk.getBlockState(floorPos).isFaceSturdy(chunk, floorPos, Direction.UP)) {
                        continue;
                    }
                    // UPDATE_CLIENTS sends the update to clients without triggering neighbour
                    // block updates during worldgen.
                    level.setBlock(chestPos, CHEST, Block.UPDATE_CLIENTS);
                    if (level.getBlockEntity(chestPos) instanceof RandomizableContainerBlockEntity chest) {
                        // The spot's seed fixes the loot roll, so the same plan always yields the
                        // same chest contents.
                        chest.setLootTable(spot.lootTable(), spot.seed());
                    }
                }
            }
        }
    }

    /**
     * Column layout: support blocks below y 64, ice at 64, a glass wall on 65..74 for wall cells,
     * a light-gray roof on 75..77 and cleared air up to 79. Both passable and wall cells are
     * roofed, apart from vertical openings.
     */
    private static void stampRainbowColumn(
            ChunkAccess chunk,
            BlockPos.MutableBlockPos mutable,
            int worldX,
            int worldZ,
            int minY,
            int maxY,
            RainbowPlan plan
    ) {
        int localX = Math.floorMod(worldX, RAINBOW_REGION_SIZE);
        int localZ = Math.floorMod(worldZ, RAINBOW_REGION_SIZE);
        // Top of the cleared range is 64 + 10 + 3 + 2 = 79, two blocks above the roof, capped at
        // the chunk's top build height.
        clearMazeAir(chunk, mutable, worldX, worldZ, maxY, SURFACE_Y + RAINBOW_WALL_HEIGHT + RAINBOW_ROOF_THICKNESS + 2);
        fillSupport(chunk, mutable, worldX, worldZ, minY, ICE);
        mutable.set(worldX, SURFACE_Y, worldZ);
        chunk.setBlockState(mutable, ICE, false);

        // Every vertical-opening cell is also marked passable by carveRainbowOpeningDisc, so these
        // cells get neither wall nor roof.
        boolean verticalOpening = plan.verticalOpening(localX, localZ);
        if (!plan.passable(localX, localZ) && !verticalOpening) {
            for (int yOffset = 1; yOffset <= RAINBOW_WALL_HEIGHT; yOffset++) {
                mutable.set(worldX, SURFACE_Y + yOffset, worldZ);
                // Colours cycle bottom to top through the seven glass states: yOffset 1 is red, 7
                // is purple, and 8 wraps back to red because 7 % 7 = 0.
                chunk.setBlockState(mutable, RAINBOW_GLASS[(yOffset - 1) % RAINBOW_GLASS.length], false);
            }
        }

        // Vertical openings leave the roof open to the sky.
        if (verticalOpening) {
            return;
        }

        // This loop runs only for non-opening cells, so corridors are covered and the maze reads
        // as enclosed from inside.
        for (int yOffset = RAINBOW_WALL_HEIGHT + 1; yOffset <= RAINBOW_WALL_HEIGHT + RAINBOW_ROOF_THICKNESS; yOffset++) {
            mutable.set(worldX, SURFACE_Y + yOffset, worldZ);
            chunk.setBlockState(mutable, RAINBOW_ROOF, false);
        }
    }

    /**
     * Column layout: snow-block support and floor at 64, then either an optional snow layer at 65
     * on passable cells or an ice wall of varying height. Nothing is roofed, and air is cleared up
     * to y 100.
     */
    private static void stampGlacialColumn(
            ChunkAccess chunk,
            BlockPos.MutableBlockPos mutable,
            int worldX,
            int worldZ,
            int minY,
            int maxY,
            GlacialPlan plan
    ) {
        int localX = Math.floorMod(worldX, GLACIAL_REGION_SIZE);
        int localZ = Math.floorMod(worldZ, GLACIAL_REGION_SIZE);
        // 64 + 34 + 2 = 100 covers the tallest wall plus two blocks of air, so terrain above any
        // wall top in range is removed.
        clearMazeAir(chunk, mutable, worldX, worldZ, maxY, SURFACE_Y + GLACIAL_WALL_MAX_HEIGHT + 2);
        fillSupport(chunk, mutable, worldX, worldZ, minY, SNOW_BLOCK);
        mutable.set(worldX, SURFACE_Y, worldZ);
        chunk.setBlockState(mutable, SNOW_BLOCK, false);

        // Passable cells return before the wall loop, so a snow layer and a wall never share a
        // column.
        if (plan.passable(localX, localZ)) {
            if (plan.hasSnowLayer(localX, localZ)) {
                mutable.set(worldX, SURFACE_Y + 1, worldZ);
                chunk.setBlockState(mutable, SNOW, false);
            }
            return;
        }

        int height = plan.wallHeight(localX, localZ);
        for (int yOffset = 1; yOffset <= height; yOffset++) {
            mutable.set(worldX, SURFACE_Y + yOffset, worldZ);
            // Each block's ice type is chosen per height, so one wall column can mix blue, plain
            // and packed ice.
            chunk.setBlockState(mutable, plan.wallState(localX, yOffset, localZ), false);
        }
    }

    /**
     * Clears from y 65 up to the lower of topY and maxY; blocks already air are not rewritten.
     */
    private static void clearMazeAir(
            ChunkAccess chunk,
            BlockPos.MutableBlockPos mutable,
            int worldX,
            int worldZ,
            int maxY,
            int topY
    ) {
        for (int y = SURFACE_Y + 1; y <= Math.min(maxY, topY); y++) {
            mutable.set(worldX, y, worldZ);
            if (!chunk.getBlockState(mutable).isAir()) {
                chunk.setBlockState(mutable, AIR, false);
            }
        }
    }

    /**
     * Fills up to four blocks under y 64 (60..63), so the maze floor doesn't float over caves or
     * low terrain. The bottom is raised to minY + 1 when the world floor is close, leaving minY
     * itself unchanged.
     */
    private static void fillSupport(
            ChunkAccess chunk,
            BlockPos.MutableBlockPos mutable,
            int worldX,
            int worldZ,
            int minY,
            BlockState support
    ) {
        int supportBottom = Math.max(minY + 1, SURFACE_Y - 4);
        for (int y = supportBottom; y < SURFACE_Y; y++) {
            mutable.set(worldX, y, worldZ);
            chunk.setBlockState(mutable, support, false);
        }
    }

    /**
     * The 96×96 block grid holds 47×47 maze cells at odd indices 1..93; the even indices between
     * them are walls. A depth-first carve makes a maze with one path between any two cells, and
     * the later steps add loops, chambers, gates and roof openings. Every draw comes from one
     * region random, so the order of the steps fixes the layout for a given seed.
     */
    private static RainbowPlan createRainbowPlan(long seedOffset, int regionX, int regionZ) {
        int grid = RAINBOW_REGION_SIZE;
        int cells = RAINBOW_CELL_COUNT;
        boolean[][] passable = new boolean[grid][grid];
        boolean[][] verticalOpenings = new boolean[grid][grid];
        boolean[][] visited = new boolean[cells][cells];
        RandomSource random = regionRandom(seedOffset, RAINBOW_SALT, regionX, regionZ);
        ArrayDeque<Cell> stack = new ArrayDeque<>();

        // The start cell is random, but because the carve visits every cell once it still reaches
        // the whole grid.
        int startX = random.nextInt(cells);
        int startZ = random.nextInt(cells);
        visited[startX][startZ] = true;
        carveRainbowCell(passable, startX, startZ);
        stack.push(new Cell(startX, startZ));

        // Depth-first maze carving over the cell grid.
        while (!stack.isEmpty()) {
            Cell current = stack.peek();
            List<Cell> neighbors = unvisitedNeighbors(current, visited);
            if (neighbors.isEmpty()) {
                stack.pop();
                continue;
            }
            // Neighbour order is fixed by unvisitedNeighbors, so this pick is reproducible from
            // the seed.
            Cell next = neighbors.get(random.nextInt(neighbors.size()));
            visited[next.x()][next.z()] = true;
            carveRainbowCell(passable, next.x(), next.z());
            // Open the wall block between the two neighbouring cells.
            passable[current.x() + next.x() + 1][current.z() + next.z() + 1] = true;
            stack.push(next);
        }

        // Tries 84..121 extra openings at block indices 2..93.
        int extraOpenings = 84 + random.nextInt(38);
        for (int i = 0; i < extraOpenings; i++) {
            int x = 2 + random.nextInt(grid - 4);
            int z = 2 + random.nextInt(grid - 4);
            // Only mixed-parity positions are wall blocks between two cells. Opening them adds
            // loops; even–even pillars stay solid and odd–odd cells are already open.
            if ((x & 1) != (z & 1)) {
                passable[x][z] = true;
            }
        }

        List<LootSpot> lootSpots = new ArrayList<>();
        // The fixed central chamber spans 42..50 on both axes. Its centre becomes the guaranteed
        // loot spot, with index 0.
        carveRainbowChamber(passable, lootSpots, regionX, regionZ, 46, 46, 4, random, 0);
        if (random.nextBoolean()) {
            // Optional chamber centred in 22..31 on both axes. Each random draw happens only when
            // the preceding nextBoolean is true, so this choice shifts all later results.
            carveRainbowChamber(passable, lootSpots, regionX, regionZ, 22 + random.nextInt(10), 22 + random.nextInt(10), 3, random, 1);
        }
        if (random.nextBoolean()) {
            // Optional chamber centred in x 64..73 and z 58..73.
            carveRainbowChamber(passable, lootSpots, regionX, regionZ, 64 + random.nextInt(10), 58 + random.nextInt(16), 3, random, 2);
        }

        // Gates are cut after the chambers and before the vertical openings.
        carveRainbowEntrances(passable);
        carveRainbowVerticalOpenings(passable, verticalOpenings, random);
        // The loot list is wrapped as an unmodifiable copy; the arrays are passed as they are.
        return new RainbowPlan(passable, verticalOpenings, List.copyOf(lootSpots));
    }

    /**
     * Joins a jittered centre to twelve edge gates with L-shaped corridors of overlapping discs,
     * then adds seven random branches and up to two round chambers. Cells left false become walls.
     */
    private static GlacialPlan createGlacialPlan(long seedOffset, int regionX, int regionZ) {
        int size = GLACIAL_REGION_SIZE;
        boolean[][] passable = new boolean[size][size];
        RandomSource random = regionRandom(seedOffset, GLACIAL_SALT, regionX, regionZ);
        List<LootSpot> lootSpots = new ArrayList<>();

        // 64 plus -8..8 puts the centre anywhere in 56..72 on each axis.
        int centerX = size / 2 + random.nextInt(17) - 8;
        int centerZ = size / 2 + random.nextInt(17) - 8;
        List<Cell> anchors = new ArrayList<>();
        anchors.add(new Cell(centerX, centerZ));
        // Three offsets on four edges give twelve gate anchors, with the centre at index 0 making
        // thirteen.
        for (int offset : GLACIAL_GATE_OFFSETS) {
            anchors.add(new Cell(offset, 0));
            anchors.add(new Cell(offset, size - 1));
            anchors.add(new Cell(0, offset));
            anchors.add(new Cell(size - 1, offset));
        }

        // Starts at 1 so that every gate anchor gets a corridor from the centre.
        for (int i = 1; i < anchors.size(); i++) {
            carveGlacialCorridor(passable, anchors.get(0), anchors.get(i), random);
        }
        for (int i = 0; i < 7; i++) {
            Cell from = anchors.get(random.nextInt(anchors.size()));
            // Branch ends fall in 14..113, so no branch reaches the outer 14-block border.
            // Branches may start at any anchor, including the centre.
            Cell to = new Cell(14 + random.nextInt(size - 28), 14 + random.nextInt(size - 28));
            carveGlacialCorridor(passable, from, to, random);
        }

        // The central chamber has radius 8 around the corridor hub; its centre is the guaranteed
        // loot spot.
        carveGlacialChamber(passable, lootSpots, regionX, regionZ, centerX, centerZ, 8, random, 0);
        if (random.nextBoolean()) {
            // Optional second chamber centred in 28..99 on each axis, radius 6.
            carveGlacialChamber(passable, lootSpots, regionX, regionZ, 28 + random.nextInt(size - 56), 28 + random.nextInt(size - 56), 6, random, 1);
        }

        // The plan's hash salt uses the same region mixing as regionRandom but leaves out
        // GLACIAL_SALT.
        return new GlacialPlan(passable, List.copyOf(lootSpots), seedOffset ^ ((long) regionX * 341873128712L) ^ ((long) regionZ * 132897987541L));
    }

    /**
     * Cell (c, d) maps to block (2c + 1, 2d + 1); cell 46 lands on block 93.
     */
    private static void carveRainbowCell(boolean[][] passable, int cellX, int cellZ) {
        passable[cellX * 2 + 1][cellZ * 2 + 1] = true;
    }

    /**
     * Neighbours are listed in a fixed order (west, east, north, south), which the seeded pick in
     * createRainbowPlan depends on.
     */
    private static List<Cell> unvisitedNeighbors(Cell current, boolean[][] visited) {
        List<Cell> neighbors = new ArrayList<>(4);
        addNeighbor(neighbors, visited, current.x() - 1, current.z());
        addNeighbor(neighbors, visited, current.x() + 1, current.z());
        addNeighbor(neighbors, visited, current.x(), current.z() - 1);
        addNeighbor(neighbors, visited, current.x(), current.z() + 1);
        return neighbors;
    }

    private static void addNeighbor(List<Cell> neighbors, boolean[][] visited, int x, int z) {
        // Keeps the carve inside the 47×47 cell grid and off cells already reached.
        if (x < 0 || z < 0 || x >= RAINBOW_CELL_COUNT || z >= RAINBOW_CELL_COUNT || visited[x][z]) {
            return;
        }
        neighbors.add(new Cell(x, z));
    }

    /**
     * Opens a square of side 2·radius + 1, clipped to 1..94 so the outer ring at 0 and 95 stays
     * intact. The loot spot is recorded at the unclipped centre.
     */
    private static void carveRainbowChamber(
            boolean[][] passable,
            List<LootSpot> lootSpots,
            int regionX,
            int regionZ,
            int centerX,
            int centerZ,
            int radius,
            RandomSource random,
            int index
    ) {
        for (int x = centerX - radius; x <= centerX + radius; x++) {
            for (int z = centerZ - radius; z <= centerZ + radius; z++) {
                if (x > 0 && z > 0 && x < RAINBOW_REGION_SIZE - 1 && z < RAINBOW_REGION_SIZE - 1) {
                    passable[x][z] = true;
                }
            }
        }
        // Converts the chamber centre to world coordinates: region -1 with centre 46 gives -96 +
        // 46 = -50. XOR with the index makes the seed of each chamber differ.
        lootSpots.add(new LootSpot(regionX * RAINBOW_REGION_SIZE + centerX, regionZ * RAINBOW_REGION_SIZE + centerZ, RAINBOW_LOOT, random.nextLong() ^ index));
    }

    /**
     * Opens three gates on each side. Gate offsets are odd, so each gate lines up with a carved
     * cell row at index 1 or 93.
     */
    private static void carveRainbowEntrances(boolean[][] passable) {
        int max = RAINBOW_REGION_SIZE - 1;
        for (int offset : RAINBOW_GATE_OFFSETS) {
            passable[offset][0] = true;
            passable[offset][max] = true;
            // The far sides need two blocks (94 and 95) because the last cell sits at 93. The near
            // sides need only index 0 because cells start at 1.
            passable[offset][max - 1] = true;
            passable[0][offset] = true;
            passable[max][offset] = true;
            passable[max - 1][offset] = true;
        }
    }

    /**
     * Cuts 7..13 round roof holes centred in 8..87, each with radius 2 or 3. They also force the
     * cells beneath them open.
     */
    private static void carveRainbowVerticalOpenings(boolean[][] passable, boolean[][] verticalOpenings, RandomSource random) {
        int openingCount = 7 + random.nextInt(7);
        for (int i = 0; i < openingCount; i++) {
            int centerX = 8 + random.nextInt(RAINBOW_REGION_SIZE - 16);
            int centerZ = 8 + random.nextInt(RAINBOW_REGION_SIZE - 16);
            int radius = 2 + random.nextInt(2);
            carveRainbowOpeningDisc(passable, verticalOpenings, centerX, centerZ, radius);
        }
    }

    private static void carveRainbowOpeningDisc(boolean[][] passable, boolean[][] verticalOpenings, int centerX, int centerZ, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // The "+ 1" widens the disc slightly: at radius 2, offsets with dx² + dz² ≤ 5 are
                // kept, so (2,1) is kept and (2,2) is dropped.
                if (dx * dx + dz * dz > radius * radius + 1) {
                    continue;
                }
                int x = centerX + dx;
                int z = centerZ + dz;
                // Same 1..94 clip as the chambers, so a roof hole never reaches the outer wall
                // ring.
                if (x > 0 && z > 0 && x < RAINBOW_REGION_SIZE - 1 && z < RAINBOW_REGION_SIZE - 1) {
                    passable[x][z] = true;
                    verticalOpenings[x][z] = true;
                }
            }
        }
    }

    /**
     * Walks one axis and then the other, chosen at random, carving a disc at each step. The loops
     * stop one step short of the target, so the end disc is carved separately.
     */
    private static void carveGlacialCorridor(boolean[][] passable, Cell from, Cell to, RandomSource random) {
        int x = from.x();
        int z = from.z();
        boolean xFirst = random.nextBoolean();
        if (xFirst) {
            // Integer.compare gives -1, 0 or 1, so x steps one block at a time toward the target;
            // the loop is skipped when x already matches.
            for (; x != to.x(); x += Integer.compare(to.x(), x)) {
                carveGlacialDisc(passable, x, z, glacialRadius(random, x, z));
            }
            for (; z != to.z(); z += Integer.compare(to.z(), z)) {
                carveGlacialDisc(passable, x, z, glacialRadius(random, x, z));
            }
        } else {
            for (; z != to.z(); z += Integer.compare(to.z(), z)) {
                carveGlacialDisc(passable, x, z, glacialRadius(random, x, z));
            }
            for (; x != to.x(); x += Integer.compare(to.x(), x)) {
                carveGlacialDisc(passable, x, z, glacialRadius(random, x, z));
            }
        }
        // Caps the corridor end with a radius-3 disc. When the end is a gate on the border, this
        // opens the region's edge.
        carveGlacialDisc(passable, to.x(), to.z(), 3);
    }

    /**
     * The floorMod of 3 keeps the result in 2..4. One random draw is used per corridor step, so
     * longer corridors consume more of the region random.
     */
    private static int glacialRadius(RandomSource random, int x, int z) {
        return 2 + Math.floorMod(x * 31 + z * 17 + random.nextInt(3), 3);
    }

    /**
     * Uses the same r² + 1 disc test as the rainbow discs, but clips to 0..127 so that border
     * cells can open.
     */
    private static void carveGlacialDisc(boolean[][] passable, int centerX, int centerZ, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radius * radius + 1) {
                    continue;
                }
                int x = centerX + dx;
                int z = centerZ + dz;
                if (x >= 0 && z >= 0 && x < GLACIAL_REGION_SIZE && z < GLACIAL_REGION_SIZE) {
                    passable[x][z] = true;
                }
            }
        }
    }

    private static void carveGlacialChamber(
            boolean[][] passable,
            List<LootSpot> lootSpots,
            int regionX,
            int regionZ,
            int centerX,
            int centerZ,
            int radius,
            RandomSource random,
            int index
    ) {
        // Loot goes at the chamber centre, which this disc always opens.
        carveGlacialDisc(passable, centerX, centerZ, radius);
        lootSpots.add(new LootSpot(regionX * GLACIAL_REGION_SIZE + centerX, regionZ * GLACIAL_REGION_SIZE + centerZ, GLACIAL_LOOT, random.nextLong() ^ index));
    }

    /**
     * Region coordinates use floorDiv by the kind's size, matching the region loop in collectLoot.
     */
    private static RegionKey regionKey(MazeKind kind, int worldX, int worldZ) {
        int size = kind == MazeKind.RAINBOW ? RAINBOW_REGION_SIZE : GLACIAL_REGION_SIZE;
        return new RegionKey(kind, Math.floorDiv(worldX, size), Math.floorDiv(worldZ, size));
    }

    private static ResourceLocation expectedBiome(MazeKind kind) {
        return kind == MazeKind.RAINBOW ? VerseBiomes.RAINBOW_MAZE : VerseBiomes.GLACIAL_LABYRINTH;
    }

    /**
     * XORs the salt and the scaled region coordinates into seedOffset, so each region and kind
     * gets its own fixed random stream.
     */
    private static RandomSource regionRandom(long seedOffset, long salt, int regionX, int regionZ) {
        long seed = seedOffset ^ salt ^ ((long) regionX * 341873128712L) ^ ((long) regionZ * 132897987541L);
        return RandomSource.create(seed);
    }

    // Deterministic per-position noise in the range [0, 1].
    private static double hash(int x, int z, long salt) {
        long value = salt;
        value ^= x * 0x9E3779B97F4A7C15L;
        value = Long.rotateLeft(value, 27);
        value ^= z * 0xC2B2AE3D27D4EB4FL;
        value ^= value >>> 33;
        value *= 0xFF51AFD7ED558CCDL;
        value ^= value >>> 33;
        // Keeps the low 21 bits and divides by 2^21 − 1, so both 0.0 and 1.0 can occur.
        return (value & ((1L << 21) - 1L)) / 2097151.0D;
    }

    /**
     * Shared view of both plan kinds, so one map can cache either and collectLoot can read loot
     * spots without knowing the kind.
     */
    private interface RegionPlan {
        List<LootSpot> lootSpots();
    }

    @FunctionalInterface
    public interface BiomeLookup {
        ResourceLocation biomeId(int x, int y, int z);
    }

    private enum MazeKind {
        RAINBOW,
        GLACIAL
    }

    private record RainbowPlan(boolean[][] passable, boolean[][] verticalOpenings, List<LootSpot> lootSpots) implements RegionPlan {
        /**
         * Indices outside the grid are clamped to the nearest edge cell. Stamping passes floorMod
         * values that are already in range.
         */
        private boolean passable(int localX, int localZ) {
            return passable[Mth.clamp(localX, 0, RAINBOW_REGION_SIZE - 1)][Mth.clamp(localZ, 0, RAINBOW_REGION_SIZE - 1)];
        }

        private boolean verticalOpening(int localX, int localZ) {
            return verticalOpenings[Mth.clamp(localX, 0, RAINBOW_REGION_SIZE - 1)][Mth.clamp(localZ, 0, RAINBOW_REGION_SIZE - 1)];
        }
    }

    private record GlacialPlan(boolean[][] passable, List<LootSpot> lootSpots, long salt) implements RegionPlan {
        private boolean passable(int localX, int localZ) {
            return passable[Mth.clamp(localX, 0, GLACIAL_REGION_SIZE - 1)][Mth.clamp(localZ, 0, GLACIAL_REGION_SIZE - 1)];
        }

        private boolean hasSnowLayer(int localX, int localZ) {
            // Values above 0.72 get a snow layer. The hash uses region-local coordinates and this
            // plan's salt, so the pattern changes from one region to the next.
            return LiminalMazeGenerator.hash(localX, localZ, salt) > 0.72D;
        }

        private int wallHeight(int localX, int localZ) {
            double value = LiminalMazeGenerator.hash(localX, localZ, salt ^ 0x484549474854L);
            // For hash values below 1.0, floor(v × 15) gives 0..14 and so heights 20..34; a hash
            // of exactly 1.0 gives 35.
            return GLACIAL_WALL_MIN_HEIGHT + Mth.floor(value * (GLACIAL_WALL_MAX_HEIGHT - GLACIAL_WALL_MIN_HEIGHT + 1));
        }

        private BlockState wallState(int localX, int yOffset, int localZ) {
            // Shifting x and z by the height offset varies the hash up the column. Above 0.82
            // gives blue ice, above 0.58 plain ice, and the rest packed ice.
            double value = LiminalMazeGenerator.hash(localX + yOffset * 3, localZ - yOffset * 5, salt ^ 0x4943454d41544cL);
            if (value > 0.82D) {
                return LiminalMazeGenerator.BLUE_ICE;
            }
            if (value > 0.58D) {
                return LiminalMazeGenerator.ICE;
            }
            return LiminalMazeGenerator.PACKED_ICE;
        }
    }

    /**
     * Map key that pairs the maze kind with region coordinates obtained by floorDiv.
     */
    private record RegionKey(MazeKind kind, int regionX, int regionZ) {
    }

    /**
     * Holds maze-cell indices in the rainbow carve and block indices in the glacial anchors.
     */
    private record Cell(int x, int z) {
    }

    /**
     * Holds world block coordinates, the loot table and the seed passed to the chest.
     */
    private record LootSpot(int worldX, int worldZ, ResourceKey<LootTable> lootTable, long seed) {
    }

    /**
     * Every maze floor sits at this height, whatever the terrain.
     */
    private static final int SURFACE_Y = 64;
    private static final int RAINBOW_REGION_SIZE = 96;
    /**
     * 2 × 47 + 1 = 95 fills indices 0..94 with cells and walls, leaving index 95 as a solid outer
     * row.
     */
    private static final int RAINBOW_CELL_COUNT = 47;
    private static final int RAINBOW_WALL_HEIGHT = 10;
    private static final int RAINBOW_ROOF_THICKNESS = 3;
    private static final int[] RAINBOW_GATE_OFFSETS = {23, 47, 71};
    private static final int GLACIAL_REGION_SIZE = 128;
    private static final int GLACIAL_WALL_MIN_HEIGHT = 20;
    private static final int GLACIAL_WALL_MAX_HEIGHT = 34;
    /**
     * Quarter points of the 128-block edge.
     */
    private static final int[] GLACIAL_GATE_OFFSETS = {32, 64, 96};
    private static final long RAINBOW_SALT = 5927099185065056076L;
    private static final long GLACIAL_SALT = 5137553032170523724L;
    private static final ResourceKey<LootTable> RAINBOW_LOOT =
            ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("verseworks", "chests/rainbow_maze"));
    private static final ResourceKey<LootTable> GLACIAL_LOOT =
            ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("verseworks", "chests/glacial_labyrinth"));

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState ICE = Blocks.ICE.defaultBlockState();
    private static final BlockState PACKED_ICE = Blocks.PACKED_ICE.defaultBlockState();
    private static final BlockState BLUE_ICE = Blocks.BLUE_ICE.defaultBlockState();
    private static final BlockState SNOW_BLOCK = Blocks.SNOW_BLOCK.defaultBlockState();
    private static final BlockState SNOW = Blocks.SNOW.defaultBlockState();
    private static final BlockState CHEST = Blocks.CHEST.defaultBlockState();
    private static final BlockState RAINBOW_ROOF = Blocks.LIGHT_GRAY_STAINED_GLASS.defaultBlockState();
    /**
     * Wall colours from bottom to top, indexed by (yOffset − 1) mod 7.
     */
    private static final BlockState[] RAINBOW_GLASS = new BlockState[] {
            Blocks.RED_STAINED_GLASS.defaultBlockState(),
            Blocks.ORANGE_STAINED_GLASS.defaultBlockState(),
            Blocks.YELLOW_STAINED_GLASS.defaultBlockState(),
            Blocks.LIME_STAINED_GLASS.defaultBlockState(),
            Blocks.CYAN_STAINED_GLASS.defaultBlockState(),
            Blocks.BLUE_STAINED_GLASS.defaultBlockState(),
            Blocks.PURPLE_STAINED_GLASS.defaultBlockState()
    };
}
