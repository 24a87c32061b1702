package telleRa;

/**
 * Fixed 18-byte binary record: id, ratio, weight, count (4 bytes each), then flags (2 bytes).
 */
public class DataRecord {
    public int id;
    public float ratio = 0;
    public float weight;
    public int count;
    public int flags;
    //read/write
    public int write(byte[] out, int pos){
        ByteUtil.writeInt(out, id, pos);
        pos += 4;
        ByteUtil.write(out, ratio, pos);
        pos += 4;
        ByteUtil.write(out, weight, pos);
        pos += 4;
        ByteUtil.writeInt(out, count, pos);
        pos += 4;
        // Only the low 16 bits of flags are stored.
        ByteUtil.write(out, (short)flags, pos);
        pos += 2;
        return pos;
    }

    /**
     * Must read fields in the same order and widths as write, returning pos advanced by 18.
     */
    public int read(byte[] out, int pos){
        id = ByteUtil.readInt(out, pos);
        pos += 4;
        ratio = ByteUtil.readFloat(out, pos);
        pos += 4;
        weight = ByteUtil.readFloat(out, pos);
        pos += 4;
        count = ByteUtil.readInt(out, pos);
        pos += 4;
        flags = ByteUtil.readShort(out, pos);
        pos += 2;
        return pos;
    }

    /**
     * Column order differs from storage order: weight is 1 and ratio is 2. Any other index returns
     * 0.
     */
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
