package telleRa;

/**
 * Plain mutable pair of a name and a long value.
 */
public class NamedValue {
	
	public String name;
	public long value;
}
