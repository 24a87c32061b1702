/*
 * Keeps a running maximum, minimum and total for each of five sums taken from TimeSums samples.
 * add folds in one sample, and copyFrom overwrites every field with another instance's values.
 */
package telleRa;

public class SampleStats{
	public long max5=0;
	/**
	 * Minimums start at Integer.MAX_VALUE and maximums at 0, so before any add they read those
	 * values, and negative sums never raise a maximum.
	 */
	public long min5=Integer.MAX_VALUE;
	public long total5=0;
	
	public long max4=0;
	public long min4=Integer.MAX_VALUE;
	public long total4=0;
	
	public long max3=0;
	public long min3=Integer.MAX_VALUE;
	public long total3=0;

	public long max2=0;
	public long min2=Integer.MAX_VALUE;
	public long total2=0;
	
	public long max1=0;
	public long min1=Integer.MAX_VALUE;
	public long total1=0;
	
	/**
	 * Each sum updates only its own three fields, and no sample count is kept here, so an average
	 * cannot be formed from this object alone.
	 */
	public void add(TimeSums sample){
		if(sample.sum1>max1) max1=sample.sum1;
		if(sample.sum1<min1) min1=sample.sum1;
		total1+=sample.sum1;
		
		if(sample.sum5>max5) max5=sample.sum5;
		if(sample.sum5<min5) min5=sample.sum5;
		total5+=sample.sum5;
		
		if(sample.sum4>max4) max4=sample.sum4;
		if(sample.sum4<min4) min4=sample.sum4;
		total4+=sample.sum4;
		
		if(sample.sum3>max3) max3=sample.sum3;
		if(sample.sum3<min3) min3=sample.sum3;
		total3+=sample.sum3;

		if(sample.sum2>max2) max2=sample.sum2;
		if(sample.sum2<min2) min2=sample.sum2;
		total2+=sample.sum2;
	}
	
	public void copyFrom(SampleStats other){
		min5=other.min5;
		total5=other.total5;
		
		max4=other.max4;
		min4=other.min4;
		total4=other.total4;
		
		max3=other.max3;
		min3=other.min3;
		total3=other.total3;

		max2=other.max2;
		min2=other.min2;
		total2=other.total2;
		
		max1=other.max1;
		min1=other.min1;
		total1=other.total1;
		
		max5=other.max5;
	}
}
