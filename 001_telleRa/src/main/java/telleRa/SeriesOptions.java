/*
 * Plain mutable holder of public option fields, mostly defaulting to zero, with scale and step
 * starting at 1 and text null.
 */
package telleRa;

public class SeriesOptions 
{
	public int anchor = 0;
	
	public int gap = 0;
	
	public int offset = 0;
	
	public int scale = 1;
	
	public long timeout = 0;
	
	public int kind = 0;
	
	public long startTime = 0;
	
	public long endTime = 0;
	
	public long length = 0;
	
	public String text = null;
	
	public int index = 0;
	
	public int step = 1;
	
	public long id = 0;
}
