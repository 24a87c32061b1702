/*
 * Holds one counter's name, sampling interval, scaling factor and unit, and writes them as an
 * '@'-separated entry of a ';'-separated list.
 */
package telleRa;

public class CounterSpec 
{
	public String name = null;
	public String interval = "50";
	public String factor = "1";
	public String unit = null;

	// Appends "name@interval@factor@unit", separated from earlier entries by ';'.
	public void appendTo(StringBuilder lst)
	{
		// A null or blank name adds nothing, not even the separator.
		if((null == name) || (name.trim().length() == 0)) return;
		
		if(lst.length() > 0) lst.append(";");
		lst.append(name.trim()).append("@")
		.append(((null == interval) || (interval.trim().length() == 0)) ? "100" : interval).append("@")
		.append(((null == factor) || (factor.trim().length() == 0)) ? "1" : factor).append("@")
		.append(((null == unit) || (unit.trim().length() == 0)) ? " " : unit);
	}
}
