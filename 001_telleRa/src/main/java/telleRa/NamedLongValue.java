package telleRa;

/**
 * Plain mutable pair of a name and a long value.
 */
public class NamedLongValue {
	
	public String name;
	public long value;
}
