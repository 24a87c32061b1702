/*
 * Pairs a name with a long value in two public fields, with no behavior.
 */
package telleRa;

public class Setting {
	public String name;
	public long value;
}
