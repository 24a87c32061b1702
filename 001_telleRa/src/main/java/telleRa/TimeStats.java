/*
 * Plain holder for timing values, where startTime starts at -1 and the others start at zero.
 */
package telleRa;

public class TimeStats {
    public long startTime = -1, endTime, lastTime, costTime;
}
