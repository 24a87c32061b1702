/*
 * Holds two public long fields and two public int fields, with no behavior.
 */
package telleRa;

public class ScriptStat {
    public long firstLong;
    public long secondLong;
    public int firstInt;
    public int secondInt;
}
