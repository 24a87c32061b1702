/*
 * Plain holder for a key, optional description and timestamp.
 */
package telleRa;

public class KeyValueEntry
{
	public String key;
	
	public String description = null;
	
	public long timestamp;
}
