// Stand-in for Minecraft's ByteTag: only the members VerseWorks calls.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) {
        this.data = data;
    }

    public static ByteTag valueOf(byte data) {
        return new ByteTag(data);
    }

    public static ByteTag valueOf(boolean data) {
        return new ByteTag(data ? (byte) 1 : (byte) 0);
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public ByteTag copy() {
        return this;
    }

    @Override
    public byte getAsByte() {
        return data;
    }

    @Override
    public int getAsInt() {
        return data;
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
        return data + "b";
    }
}
