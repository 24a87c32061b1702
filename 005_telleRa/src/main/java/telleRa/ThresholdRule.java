/*
 * Holds one rule's fields behind plain getters and setters. Only getCount and incrementCount hold
 * the instance monitor, so increments made on several threads through incrementCount are not lost,
 * and getCount sees them.
 */
package telleRa;

public class ThresholdRule
{
	public String name;
	public String value;
	public int index;
	public int level;
	public int mode;
	public String min;
	public long max;
	public long action;
	/**
	 * Starts at 100000 unless setLimit changes it.
	 */
	public int limit = 100000;
	public int count = 0;

	public String getName() {
		return name;
	}
	public void setName(String paramString) {
		name = paramString;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String paramString) {
		value = paramString;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int paramInt) {
		index = paramInt;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int paramInt) {
		level = paramInt;
	}
	public int getMode() {
		return mode;
	}
	public void setMode(int paramInt) {
		mode = paramInt;
	}
	public String getMin() {
		return min;
	}
	public void setMin(String paramString) {
		min = paramString;
	}
	public long getMax() {
		return max;
	}
	public void setMax(long paramLong) {
		max = paramLong;
	}
	public long getAction() {
		return action;
	}
	public void setAction(long paramLong) {
		action = paramLong;
	}
	public int getLimit() {
		return limit;
	}
	public void setLimit(int paramInt) {
		limit = paramInt;
	}	
	/**
	 * Synchronized together with incrementCount so that a reader sees increments made on other
	 * threads.
	 */
	public synchronized int getCount() {
		return count;
	}
	public synchronized void incrementCount() {
		count += 1; // only thread safe inside synch block
	}
}
