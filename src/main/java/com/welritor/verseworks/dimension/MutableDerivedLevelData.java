/*
 * A DerivedLevelData that copies the wrapped ServerLevelData's day time and rain/thunder state
 * once at construction. From then on it reads and writes those six values in its own fields. Its
 * setters change only this object's copies, so two instances wrapping the same data can hold
 * different time and weather. All other values come from DerivedLevelData.
 */
package com.welritor.verseworks.dimension;

import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.level.storage.WorldData;

final class MutableDerivedLevelData extends DerivedLevelData {
    private long dayTime;
    private int clearWeatherTime;
    private boolean thundering;
    private int thunderTime;
    private boolean raining;
    private int rainTime;

    MutableDerivedLevelData(WorldData worldData, ServerLevelData wrapped) {
        super(worldData, wrapped);
        // This is a one-time snapshot; later changes to the wrapped data are not seen by the
        // getters below.
        this.dayTime = wrapped.getDayTime();
        this.clearWeatherTime = wrapped.getClearWeatherTime();
        this.thundering = wrapped.isThundering();
        this.thunderTime = wrapped.getThunderTime();
        this.raining = wrapped.isRaining();
        this.rainTime = wrapped.getRainTime();
    }

    @Override
    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    @Override
    public int getClearWeatherTime() {
        return clearWeatherTime;
    }

    public void setClearWeatherTime(int clearWeatherTime) {
        this.clearWeatherTime = clearWeatherTime;
    }

    @Override
    public boolean isThundering() {
        return thundering;
    }

    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }

    @Override
    public int getThunderTime() {
        return thunderTime;
    }

    public void setThunderTime(int thunderTime) {
        this.thunderTime = thunderTime;
    }

    @Override
    public boolean isRaining() {
        return raining;
    }

    public void setRaining(boolean raining) {
        this.raining = raining;
    }

    @Override
    public int getRainTime() {
        return rainTime;
    }

    public void setRainTime(int rainTime) {
        this.rainTime = rainTime;
    }
}
