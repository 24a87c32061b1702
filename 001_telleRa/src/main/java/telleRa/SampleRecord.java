package telleRa;

/**
 * A value of -1 in ratio or index marks a point not yet set.
 */
public class SampleRecord {
	// 该点的纵轴坐标
	public float	ratio	= -1.0F;
	// 该点在数据结构中的下标
	public int		index	= -1;
	// 该点包含的样本数
	public int		count;
} // end class
