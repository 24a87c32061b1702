/*
 * Holds a high and low value pair with an optional attached SeriesData.
 */
package telleRa;

public class Bounds 
{
	double high,low;

	SeriesData info = null;
}
