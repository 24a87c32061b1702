/*
 * Accumulates per-task execution statistics: a total count, a map from page ID to request count,
 * and a list of [agent index, count] pairs. merge folds another instance into this one by adding
 * totals, appending its agent pairs and summing map values by key. sortAgentTotalNumberList then
 * orders the pairs by count, largest first, and inOrder records whether that order is still
 * current. copy builds a new instance with the scalar fields and a fresh URL map, and toString
 * prints a one-line summary.
 */
package telleRa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class TaskInfo {
	/**
	 * 任务描述
	 */
	String taskDes = null;
	/**
	 * 失败类型
	 */
	int failedType = 1;
	/**
	 * 界面显示的名字
	 */
	String displayName = null;
	/**
	 * 当前总共执行的次数
	 */
	long totalNumber = 0;
	/**
	 * 该界面上所有url的总的被请求的次数
	 */
	HashMap<Integer , Integer> urlNumber = new HashMap<Integer , Integer>();
	/**
	 * 每个客户端的序号及其执行次数
	 */
	ArrayList<int[]> agentTotalNumberList = null;
	
	/**
	 * 实例化
	 */
	public TaskInfo()
	{
		
	}
	
	/**
	 * True after a sort and reset by merge whenever new agent pairs arrive, so a sort only runs
	 * when the list may have changed.
	 */
	boolean inOrder = false;
	/**
	 * 更新任务信息
	 * @param task
	 */
	public void merge(TaskInfo task)
	{
		totalNumber += task.totalNumber;
		
		if(task.agentTotalNumberList != null)//更新被各个客户端执行的情况
		{
			// Appended pairs can break the descending order, so the next sort call must run again.
			inOrder = false;
			// The first merge wraps the source pairs in a new list, so later appends do not grow
			// the source's list; the int[] pairs themselves stay shared with the source.
			if(agentTotalNumberList == null)
				agentTotalNumberList = new ArrayList<int[]>(task.agentTotalNumberList);
			else
			{
				int size = task.agentTotalNumberList.size();
				for(int k = 0; k < size; k++)
					agentTotalNumberList.add(task.agentTotalNumberList.get(k));
			}
		}
		
		//更新URLs的信息
		if(task.urlNumber.size() > 0)
		{
			for(Map.Entry<Integer , Integer> entry : task.urlNumber.entrySet())
			{
				int pageID = entry.getKey();
				int value = entry.getValue();
				
				// Counts for the same page ID are summed; for example {3:5} merged with {3:2, 7:1}
				// gives {3:7, 7:1}.
				Integer V = urlNumber.get(pageID);
				if(V == null)
					urlNumber.put(pageID, value);
				else
					urlNumber.put(pageID, value + V);
			}
		}
	}
	
	/**
	 * 按执行次数降序排序
	 */
	public void sortAgentTotalNumberList()
	{
		if(agentTotalNumberList != null && !inOrder)
		{
			Comparator<int[]> c = new Comparator<int[]>()
			{
				// Compares the count at index 1 in reverse, so [1,20] sorts before [0,10]; equal
				// counts return 0 and keep their insertion order because Collections.sort is
				// stable.
				public int compare(int[] a, int[] b)
				{
					if(a[1] < b[1])
						return 1;
					else if(a[1] == b[1])
						return 0;
					else
						return -1;
				}
			};
			
			Collections.sort(agentTotalNumberList, c);
		}
		// Set even when the list is null; a later merge that brings agent pairs clears it again.
		inOrder = true;
	}
	
	/**
	 * 初始化agentTotalNumberList
	 */
	public void initAgentTotalNumberList()
	{
		// Replaces any existing list with eleven fixed pairs: agent 0 with count 10, then ten
		// pairs for agent 1 with count 20.
		agentTotalNumberList = new ArrayList<int[]>();
		int[] a = new int[2];
		a[0] = 0;
		a[1] = 10;
		agentTotalNumberList.add(a);
		for(int i = 0; i < 10; i++)
		{
			int[] a1 = new int[2];
			a1[0] = 1;
			a1[1] = 20;
			agentTotalNumberList.add(a1);
		}
	}

	/**
	 * @return  the taskDes
	 */
	public String getTaskDes() {
		return taskDes;
	}

	/**
	 * @param taskDes the taskDes to set
	 */
	public void setTaskDes(String taskDes) {
		this.taskDes = taskDes;
	}

	/**
	 * @return  the failedType
	 */
	public int getFailedType() {
		return failedType;
	}

	/**
	 * @param failedType the failedType to set
	 */
	public void setFailedType(int failedType) {
		this.failedType = failedType;
	}

	/**
	 * @return  the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @return  the totalNumber
	 */
	public long getTotalNumber() {
		return totalNumber;
	}

	/**
	 * @param totalNumber the totalNumber to set
	 */
	public void setTotalNumber(long totalNumber) {
		this.totalNumber = totalNumber;
	}

	/**
	 * @return  the urlNumber
	 */
	public HashMap<Integer, Integer> getUrlNumber() {
		// Returns the live map, so changes made by the caller change this instance.
		return urlNumber;
	}

	/**
	 * @param urlNumber the urlNumber to set
	 */
	public void setUrlNumber(HashMap<Integer, Integer> urlNumber) {
		this.urlNumber = urlNumber;
	}

	/**
	 * @return  the agent_totalNumberList
	 */
	public ArrayList<int[]> getAgent_totalNumberList() {
		return agentTotalNumberList;
	}

	/**
	 * @param agent_totalNumberList the agent_totalNumberList to set
	 */
	public void setAgent_totalNumberList(ArrayList<int[]> agent_totalNumberList) {
		this.agentTotalNumberList = agent_totalNumberList;
	}

	/**
	 * @return  the inOrder
	 */
	public boolean isInOrder() {
		return inOrder;
	}

	/**
	 * @param inOrder the inOrder to set
	 */
	public void setInOrder(boolean inOrder) {
		this.inOrder = inOrder;
	}
	
	/**
	 * 返回一个新的对象
	 * @param newTaskName 新对象的任务描述
	 * @return
	 */
	public TaskInfo copy(String newTaskName)
	{
		TaskInfo task = new TaskInfo();
		task.taskDes = newTaskName;
		task.failedType = this.failedType;
		task.displayName = this.displayName;
		task.totalNumber = this.totalNumber;
		task.inOrder = this.inOrder;
		// Only the URL map is copied; the copy's agent list stays null.
		for(Map.Entry<Integer, Integer> entry : this.urlNumber.entrySet())
			task.urlNumber.put(entry.getKey(), entry.getValue());
		
		return task;
	}
	
	/**
	 * 返回任务摘要信息
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("number = ").append(this.totalNumber)
		.append(", urls = ").append(this.urlNumber.size());
		// Adds one agentIndex/num pair per list entry, for example "number = 5, urls = 2,
		// agentIndex = 1, num = 20".
		if(this.agentTotalNumberList != null)
		{
			int size = this.agentTotalNumberList.size();
			for(int i = 0; i < size; i++)
			{
				sb.append(", agentIndex = ")
				.append(this.agentTotalNumberList.get(i)[0])
				.append(", num = ").append(this.agentTotalNumberList.get(i)[1]);
			}
		}
		return sb.toString();
	}
	
}
