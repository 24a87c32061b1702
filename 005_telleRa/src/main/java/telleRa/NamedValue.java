/*
 * Holds a display text, an optional code that starts null, and a long value.
 */
package telleRa;

public class NamedValue {
	public String text;

	public String code = null;

	public long value;
}
