/*
 * Holds one record of five numeric fields and converts it to and from a byte array in a fixed
 * 18-byte layout: id, ratio, weight and count take 4 bytes each, then flags takes 2. write and
 * read return the position just after the record, so callers can chain records in one buffer.
 * getValue and getDoubleValue pick fields by column index, in an order that differs from the byte
 * layout.
 */
package telleRa;

public class DataRecord {
    public int id;
    public float ratio = 0;
    public float weight;
    public int count;
    public int flags;
    //read/write
    public int write(byte[] out, int pos){
        ByteFileUtil.putValue(id, 4, out, pos);
        pos += 4;
        ByteFileUtil.putValue(Float.floatToIntBits(ratio), 4, out, pos);
        pos += 4;
        ByteFileUtil.putValue(Float.floatToIntBits(weight), 4, out, pos);
        pos += 4;
        ByteFileUtil.putValue(count, 4, out, pos);
        pos += 4;
        // Only the low 16 bits of flags are stored.
        ByteFileUtil.putValue((short)flags, 2, out, pos);
        pos += 2;
        return pos;
    }

    public int read(byte[] out, int pos){
        id = ByteFileUtil.getValue(out, pos, 4);
        pos += 4;
        ratio = ByteFileUtil.getFloat(out, pos);
        pos += 4;
        weight = ByteFileUtil.getFloat(out, pos);
        pos += 4;
        count = ByteFileUtil.getValue(out, pos, 4);
        pos += 4;
        flags = (short) ByteFileUtil.getValue(out, pos, 2);
        pos += 2;
        return pos;
    }

    public Object getValue(int j){
        switch (j){
            case 0: return id;
            case 1: return weight;
            case 2: return ratio;
            case 3: return flags;
            case 4: return count;
        }
        return 0;
    }

    public double getDoubleValue(int j, boolean spect){
        switch (j){
            case 0: return id;
            case 1: return weight;
            case 2: return ratio;
            case 3: return flags;
            case 4: return count;
        }
        return 0;
    }
}
