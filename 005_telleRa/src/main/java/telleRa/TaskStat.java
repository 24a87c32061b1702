package telleRa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**压测任务统计信息：任务描述、显示名称、请求总数、各代理请求数集合及是否已排序。
 * 
 */
public class TaskStat {
	String taskDes;
	String displayName;
	long totalNumber;
	ArrayList<int[]> agentTotalNumberList; // 每项长度为2，第1个值为agent索引，第2个值为请求数
	boolean inOrder;//为true时表示agentTotalNumberList已按请求数降序排列
	
	public TaskStat(){
		taskDes = null;
		displayName = null;
		totalNumber = 0;
		agentTotalNumberList = null;
		inOrder = false;
	}
	
	/**
	 * When this list is null the other's list is copied, so later merges leave that list as it
	 * was. inOrder is cleared only when a list is merged in.
	 */
	public void merge(TaskStat taskStat){
		totalNumber += taskStat.totalNumber;
		if(taskStat.agentTotalNumberList != null){
			inOrder = false;
			if(agentTotalNumberList == null)
				agentTotalNumberList = new ArrayList<int[]>(taskStat.agentTotalNumberList);
			else{
				int len = taskStat.agentTotalNumberList.size();
				for(int i = 0; i < len; i++){
					agentTotalNumberList.add(taskStat.agentTotalNumberList.get(i));
				}
			}
		}
	}
	
	/**
	 * Sorts by request count, descending. inOrder becomes true even when the list is null.
	 */
	public void sortList(){
		if(agentTotalNumberList != null && inOrder == false){
			Comparator<int[]> comparator = new Comparator<int[]>(){
				public int compare(int[] v1, int[] v2) {
					return Integer.compare(v2[1], v1[1]);//按请求数降序
				}
			};
			Collections.sort(agentTotalNumberList, comparator);
		}
		inOrder = true;
	}
	
	/**
	 * One entry of 10 for agent 0 and ten entries of 20 for agent 1.
	 */
	public void fillSample(){
		agentTotalNumberList = new ArrayList<int[]>();
		agentTotalNumberList.add(new int[]{0, 10});
		for(int i = 0; i < 10; i++)
			agentTotalNumberList.add(new int[]{1, 20});
	}
	
	public String getTaskDes() {
		return taskDes;
	}
	public void setTaskDes(String taskDes) {
		this.taskDes = taskDes;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public long getTotalNumber() {
		return totalNumber;
	}
	public void setTotalNumber(long totalNumber) {
		this.totalNumber = totalNumber;
	}
	public ArrayList<int[]> getAgent_totalNumberList() {
		return agentTotalNumberList;
	}
	public void setAgent_totalNumberList(ArrayList<int[]> agent_totalNumberList) {
		this.agentTotalNumberList = agent_totalNumberList;
	}
	public boolean isInOrder() {
		return inOrder;
	}
	public void setInOrder(boolean inOrder) {
		this.inOrder = inOrder;
	}
	/**
	 * The agent list is not copied, so the copy's list is null while inOrder is carried over.
	 */
	public TaskStat copyWithTaskDes(String taskDes){
		TaskStat copy = new TaskStat();
		copy.taskDes = taskDes;
		copy.displayName = displayName;
		copy.totalNumber = totalNumber;
		copy.inOrder = inOrder;
		return copy;
	}
	
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("number = ").append(totalNumber);
		if(agentTotalNumberList != null){
			int len = agentTotalNumberList.size();
			for(int i = 0; i < len; i++){
				builder.append(", agentIndex = ").append(agentTotalNumberList.get(i)[0])
				.append(", num = ").append(agentTotalNumberList.get(i)[1]);
			}
		}
		return builder.toString();
	}
}
