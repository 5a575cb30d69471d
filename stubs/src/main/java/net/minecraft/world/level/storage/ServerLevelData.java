// Stand-in for Minecraft's ServerLevelData: only the members VerseWorks calls.
package net.minecraft.world.level.storage;

public interface ServerLevelData {
    long getDayTime();

    int getClearWeatherTime();

    boolean isThundering();

    int getThunderTime();

    boolean isRaining();

    int getRainTime();
}
