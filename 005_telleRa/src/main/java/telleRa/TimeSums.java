/*
 * Five long running totals plus a ratio: add sums another instance field by field, and divide
 * integer-divides each total while leaving ratio untouched.
 */
package telleRa;

public class TimeSums {
	public float ratio = 0;
	public long sum5 = 0;
	public long sum4 = 0;
	public long sum3 = 0;
	public long sum2 = 0;
	public long sum1 = 0;
	
	public void divide(int divisor) {
		sum5 /= divisor;
		sum4 /= divisor;
		sum3 /= divisor;
		sum2 /= divisor;
		sum1 /= divisor;
	}
	
	public void add(TimeSums sums) {
		sum5 += sums.sum5;
		sum4 += sums.sum4;
		sum3 += sums.sum3;
		sum2 += sums.sum2;
		sum1 += sums.sum1;
	}
}
