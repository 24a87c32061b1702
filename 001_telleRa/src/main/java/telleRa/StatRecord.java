/*
 * Keeps a statistic's count, sum, maximum and minimum and writes them as text.
 */
package telleRa;

/**
 * 通用统计记录
 */
public class StatRecord {
	public int count = 0; // 次数
	public int sum = 0; // 总数
	public int maxValue = 0; // 最大值
	public int minValue = 0; // 最小值
	
	public String label;
	
	public StatRecord(){
		
	}
	
	public void appendTo(StringBuilder sb, int statType){
		sb.append(statType);
		// E.g. type 13 with label a gives 13`a=count=sum=max; minValue is not written.
		if(statType >= 12 && statType <= 15 && label != null && label.length() > 0){
			sb.append("`").append(label);
		}
		
		sb.append("=").append(count).append("=").append(sum).append("=").append(maxValue);
	}
}
