/*
 * Accumulates statistics for one task: a total count, per-URL counts keyed by integer, and an
 * optional list of per-agent [index, count] pairs. merge folds another result into this one, after
 * which sortAgentList can order the agents by count, largest first. The inOrder flag records
 * whether the list is already sorted, so a repeat sort is skipped. copy makes a separate result
 * under a new task description.
 */
package telleRa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class StatResult {
	String taskDes;
	int failedType;
	String displayName;
	long totalNumber;
	HashMap<Integer,Integer> urlNumber;
	ArrayList<int[]> agentTotalNumberList;
	boolean inOrder;
	
	/**
	 * Defaults are failedType 1, no agent list, an empty URL map and not sorted.
	 */
	public StatResult(){
		taskDes=null;
		failedType=1;
		displayName=null;
		totalNumber=0;
		urlNumber=new HashMap<Integer,Integer>();
		agentTotalNumberList=null;
		inOrder=false;
	}
	
	/**
	 * Totals are added. If this object has no agent list, it takes a copy of sr's list, so later
	 * merges leave sr's list as it was. URL counts are summed per key, e.g. {3:2}
	 * merged with {3:5, 4:1} gives {3:7, 4:1}.
	 */
	public void merge(StatResult sr){
		totalNumber+=sr.totalNumber;
		if(sr.agentTotalNumberList!=null){
			// Appending pairs can break the descending order, so the flag is cleared and the next
			// sortAgentList sorts again.
			inOrder=false;
			// The copy holds the same int[] objects as sr's list, so a change to one pair's values
			// shows in both lists.
			if(agentTotalNumberList==null)agentTotalNumberList=new ArrayList<int[]>(sr.agentTotalNumberList);
			else{
				int size=sr.agentTotalNumberList.size();
				for(int i=0;i<size;i++)agentTotalNumberList.add(sr.agentTotalNumberList.get(i));
			}
		}
		if(sr.urlNumber.size()>0){
			int k,v;
			Integer total;
			for(Map.Entry<Integer,Integer> urlNum : sr.urlNumber.entrySet()){
				k=urlNum.getKey();
				v=urlNum.getValue();
				total=urlNumber.get(k);
				if(total==null) urlNumber.put(k, v);
				else urlNumber.put(k, v+total);
			}
		}
	}
	
	/**
	 * Sorts the pairs by element [1], descending; for example [0,10],[1,20] becomes [1,20],[0,10].
	 * Integer.compare avoids the overflow that a subtraction could cause. The flag is set even
	 * when there is no list.
	 */
	public void sortAgentList(){
		if(agentTotalNumberList!=null && !inOrder){
		    Comparator<int[]> c=new Comparator<int[]>(){
				public int compare(int[] num1, int[] num2) {
				    return Integer.compare(num2[1], num1[1]);
				}
		    };
		    Collections.sort(agentTotalNumberList, c);
		}
		inOrder=true;
	}

	/**
	 * Replaces the agent list with eleven pairs: [0,10] followed by ten copies of [1,20].
	 */
	public void fillSampleData(){
		agentTotalNumberList=new ArrayList<int[]>();
		int[] arr=new int[2];
		arr[0]=0;
		arr[1]=10;
		this.agentTotalNumberList.add(arr);
		for(int i=0;i<10;i++){
			arr=new int[2];
			arr[0]=1;
		    arr[1]=20;
		    this.agentTotalNumberList.add(arr);
		}
	}

	public String getTaskDes() {
		return taskDes;
	}

	public void setTaskDes(String taskDes) {
		this.taskDes = taskDes;
	}

	public int getFailedType() {
		return failedType;
	}

	public void setFailedType(int type) {
		this.failedType = type;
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

	public HashMap<Integer, Integer> getUrlNumber() {
		return urlNumber;
	}

	public void setUrlNumber(HashMap<Integer, Integer> urlNumber) {
		this.urlNumber = urlNumber;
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
	 * Copies the scalar fields, and copies the URL map into a new map, so later merges into either
	 * result leave the other alone. The agent list is not copied and stays null in the result.
	 */
	public StatResult copy(String taskDes){
		StatResult result = new StatResult();
		result.taskDes = taskDes;
		result.failedType = this.failedType;
		result.displayName = this.displayName;
		result.totalNumber = this.totalNumber;
		result.inOrder = this.inOrder;
		for (Map.Entry<Integer, Integer> urlNum : this.urlNumber.entrySet())
			result.urlNumber.put(urlNum.getKey(), urlNum.getValue());

		return result;
	}

	/**
	 * For example, a total of 5, two URLs and one pair [2,3] give "number = 5, urls = 2,
	 * agentIndex = 2, num = 3".
	 */
	public String toString(){
		StringBuilder sb=new StringBuilder();
		sb.append("number = ");
		sb.append(totalNumber);
		sb.append(", urls = ");
		sb.append(urlNumber.size());
		if(agentTotalNumberList!=null){
			for(int i=0,size=agentTotalNumberList.size();i<size;i++){
				sb.append(", agentIndex = ");
				sb.append(agentTotalNumberList.get(i)[0]);
				sb.append(", num = ");
				sb.append(agentTotalNumberList.get(i)[1]);
			}
		}
		return sb.toString();
	}
}
