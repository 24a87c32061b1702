/*
 * Holds an index, name, address and timestamp; index starts at -1.
 */
package telleRa;

public class UrlEntry
{
	public int index = -1;
	
	public String name = null;
	
	public String address;
	
	public long timestamp;

	
}
