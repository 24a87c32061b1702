/*
 * Holds a public count and start and end long values, all zero initially.
 */
package telleRa;

public class Stats {
    public int count = 0;
    public long start = 0, end = 0;
}
