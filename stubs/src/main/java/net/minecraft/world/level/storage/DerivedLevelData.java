// Stand-in for Minecraft's DerivedLevelData: only the members VerseWorks calls. Reads go to the wrapped data;
// the setters do nothing.
package net.minecraft.world.level.storage;

public class DerivedLevelData implements ServerLevelData {
    private final WorldData worldData;
    private final ServerLevelData wrapped;

    public DerivedLevelData(WorldData worldData, ServerLevelData wrapped) {
        this.worldData = worldData;
        this.wrapped = wrapped;
    }

    @Override
    public long getDayTime() {
        return wrapped.getDayTime();
    }

    @Override
    public int getClearWeatherTime() {
        return wrapped.getClearWeatherTime();
    }

    @Override
    public boolean isThundering() {
        return wrapped.isThundering();
    }

    @Override
    public int getThunderTime() {
        return wrapped.getThunderTime();
    }

    @Override
    public boolean isRaining() {
        return wrapped.isRaining();
    }

    @Override
    public int getRainTime() {
        return wrapped.getRainTime();
    }

    public void setDayTime(long time) {
    }

    public void setClearWeatherTime(int time) {
    }

    public void setThundering(boolean thundering) {
    }

    public void setThunderTime(int time) {
    }

    public void setRaining(boolean raining) {
    }

    public void setRainTime(int time) {
    }
}
