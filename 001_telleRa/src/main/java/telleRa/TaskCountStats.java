package telleRa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**任务统计数据类**/
public class TaskCountStats {
	String taskDes = null;
	String displayName = null;
	long totalNumber = 0;
	ArrayList<int[]> agentTotalNumberList = null;
	boolean inOrder = false;
	
	/**
	 * Adds the other total and its per-agent {agentIndex, num} entries. The first time, it takes
	 * a copy of the other list, so later merges leave stats' list as it was.
	 */
	public void merge(TaskCountStats stats){
		totalNumber += stats.totalNumber;
		if(stats.agentTotalNumberList != null){
			// Appended entries break the order, so the next sortByNum must sort again.
			inOrder = false;
			if(agentTotalNumberList == null)
				agentTotalNumberList = new ArrayList<int[]>(stats.agentTotalNumberList);
			else{
				int listSize = stats.agentTotalNumberList.size();
				for(int i = 0; i < listSize; ++i){
					agentTotalNumberList.add(stats.agentTotalNumberList.get(i));
				}
			}
		}
	}
	
	/**
	 * Sorts entries by num, largest first, and skips the sort while inOrder is already true.
	 */
	public void sortByNum(){
		if(agentTotalNumberList != null && !inOrder)
			Collections.sort(agentTotalNumberList, new Comparator<int[]>(){
			@Override
			public int compare(int[] programData0, int[] programData1) {
				return Integer.compare(programData1[1], programData0[1]);
			}
	    });
		// Set even when the list is null.
		inOrder = true;
	}
	
	/**
	 * Replaces the list with fixed data: one {0, 10} entry followed by ten {1, 20} entries.
	 */
	public void initSample(){
		agentTotalNumberList = new ArrayList<int[]>();
		int[] subList = new int[2];
		subList[0] = 0;
		subList[1] = 10;
		agentTotalNumberList.add(subList);
		for (int i = 0; i < 10; i++) {
			int[] sublist1 = new int[2];
			sublist1[0] = 1;
			sublist1[1] = 20;
			agentTotalNumberList.add(sublist1);
		}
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
	public void setAgent_totalNumberList(ArrayList<int[]> Agent_totalNumberList) {
		this.agentTotalNumberList = Agent_totalNumberList;
	}
	
	public boolean isInOrder() {
		return inOrder;
	}

	public void setInOrder(boolean inOrder) {
		this.inOrder = inOrder;
	}

	/**
	 * The copy has no agent list, so its list is null until set or merged.
	 */
	public TaskCountStats copyWithDes(String taskDes){
		TaskCountStats aTask = new TaskCountStats();
		aTask.taskDes = taskDes;
		aTask.displayName = displayName;
		aTask.totalNumber = totalNumber;
		aTask.inOrder = inOrder;
		return aTask;
	}
	
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("number = ").append(totalNumber);
		if(agentTotalNumberList != null){
			for(int i = 0, len = agentTotalNumberList.size(); i < len; ++i){
				sb.append(", agentIndex = ").append(agentTotalNumberList.get(i)[0]).append(", num = ").append(agentTotalNumberList.get(i)[1]);
			}
		}
		return sb.toString();
	}
}
