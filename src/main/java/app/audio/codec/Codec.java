/*
 * Stores two lookup tables, a scale and a label from the constructor, and reads from them with no
 * bounds or null checks.
 */
package app.audio.codec;

public abstract class Codec {
    protected short[] shortTable;
    protected byte[] byteTable;
    protected float scale;
    protected boolean enabled;
    protected String label;

    public Codec(short[] shortTable, byte[] byteTable, float scale, boolean enabled, String label) {
        this.shortTable = shortTable;
        this.byteTable = byteTable;
        this.scale = scale;
        this.enabled = enabled;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public short mapByte(byte byteToMap) {
        // The 0xFF mask turns the signed byte into an index from 0 to 255, so byte -1 reads entry
        // 255; shortTable needs at least 256 entries.
        return (short) shortTable[((int) byteToMap) & 0xFF];
    }

    public byte byteAt(int position) {
        return byteTable[position];
    }

    public float getScale(){
        return scale;
    }
}
