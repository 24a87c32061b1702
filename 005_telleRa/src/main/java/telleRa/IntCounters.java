/*
 * Holds three public int counters, all starting at zero.
 */
package telleRa;

public class IntCounters {

    public int first;
    public int second;
    public int third;

    public IntCounters() {
        this.first = 0;
        this.second = 0;
        this.third = 0;
    }
}
