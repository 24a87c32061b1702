/*
 * Holds one interval's lower and upper bounds and its SeriesData source.
 */
package telleRa;

/**
 * 区间段类
 *
 */
public class IntervalEntry
{
    double lower, upper;   //区间上下限
    
    SeriesData source = null;  //该区间的数据源
    
}
