/*
 * Holder of an index, count and ratio; index and ratio start at -1.
 */
package telleRa;

public class FragmentSample {
	public  int index = -1;
	public  int count ;
	public  float ratio = -1;
}
