package telleRa;

public class StatValueRecord
{
	public int id;
	public float minValue = 0;
	public float maxValue;
	public int count;
	public int flag;
	
	/**
	 * Writes 18 bytes: id, min, max and count at 4 bytes each, then flag as 2 bytes. Returns the
	 * next free position. readFrom must keep the same order, and flag is cut to a short.
	 */
	public int writeTo(byte[] target, int pos) {
		ByteFileUtil.putInt(target, id, pos);
		pos += 4;
		ByteFileUtil.putFloat(target, minValue, pos);
		pos += 4;
		ByteFileUtil.putFloat(target, maxValue, pos);
		pos += 4;
		ByteFileUtil.putInt(target, count, pos);
		pos += 4;
		ByteFileUtil.putShort(target, (short)flag, pos);
		pos += 2;
		
		return pos;
	}
	
	public int readFrom(byte[] data, int pos) {
		id = ByteFileUtil.getInt(data, pos);
		pos += 4;
		minValue = ByteFileUtil.getFloat(data, pos);
		pos += 4;
		maxValue = ByteFileUtil.getFloat(data, pos);
		pos += 4;
		count = ByteFileUtil.getInt(data, pos);
		pos += 4;
		flag = ByteFileUtil.getShort(data, pos);
		pos += 2;
		return pos;
	}
	
	/**
	 * Type codes: 0 is id, 1 is max, 2 is min, 3 is flag and 4 is count. Any other code gives 0.
	 */
	public Object getValue(int type) {
		switch(type) {
		case 0:
			return id;
		case 1:
			return maxValue;
		case 2:
			return minValue;
		case 3:
			return flag;
		case 4:
			return count;
		}
		return 0;
	}
	
	/**
	 * Same type codes as getValue(int), widened to double.
	 */
	public double getValue(int type, boolean dou) {
		switch(type) {
		case 0:
			return id;
		case 1:
			return maxValue;
		case 2:
			return minValue;
		case 3:
			return flag;
		case 4:
			return count;
		}
		return 0;
	}
}
