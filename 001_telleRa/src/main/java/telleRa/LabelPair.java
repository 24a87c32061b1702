/*
 * Mutable pair of two public strings with no behaviour of its own.
 */
package telleRa;

public class LabelPair {

	public String key;

	public String value;
}
