// Stand-in for Minecraft's FloatTag: only the members VerseWorks calls.
package net.minecraft.nbt;

import net.minecraft.util.Mth;

public class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) {
        this.data = data;
    }

    public static FloatTag valueOf(float data) {
        return new FloatTag(data);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public FloatTag copy() {
        return this;
    }

    @Override
    public byte getAsByte() {
        return (byte) (Mth.floor(data) & 0xFF);
    }

    @Override
    public int getAsInt() {
        return Mth.floor(data);
    }

    @Override
    public float getAsFloat() {
        return data;
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public String toString() {
        return data + "f";
    }
}
