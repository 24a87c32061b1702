/*
 * Mutable holder of three int values, each starting at 0.
 */
package telleRa;

public class Triple{
	public int first=0,second=0,third=0;
}
