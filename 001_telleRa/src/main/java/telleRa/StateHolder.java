package telleRa;

/**
 * Mutable pair of a flag and a text, which start as false and null.
 */
public class StateHolder {
	public boolean flag=false;
	public String text=null;
}
