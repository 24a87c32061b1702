package telleRa;

import java.util.ArrayList;

/** 双联控件集合
 */

public class DualSelector {
	public int firstIndex = 0;
	public String firstKey = null;
	public String firstLabel = null;
	public StatsRecorder firstChoice;
	public ResourceNode firstModel = null;
	public int secondIndex = 0;
	public String secondKey = null;
	public String secondLabel = null;
	public StatsRecorder secondChoice;
	public ResourceNode secondModel = null;
	public TaskNode currentNode = null;
	
	/** 为界面选择框赋予下拉数据
	 * @param node: 所选节点
	 * @param center: 检查中心
	 * @param panel: 界面对象
	 * @param devGroup: 该设备组件在数据集中的key
	 * @param type: 该对象在数据集中的key
	 * @param specList: 该对象的规格列表
	 */
	public void update(TaskNode node, TaskNode center, RealtimeChart panel, String devGroup, String type, ArrayList<StatsRecorder> specList) {
		// On the same node both boxes are refilled without calling loadChoices, so the specs
		// chosen earlier stay.
		if(currentNode == node){
			//同一节点时重新载入两个选择框
			if(firstChoice != null) fill(panel, devGroup, type, firstLabel, specList, firstChoice);
			if(secondChoice != null) {
				if(firstChoice==null) fill(panel, devGroup, type, secondLabel, specList, secondChoice);
				else fillSecondChoice(panel, devGroup, type, specList);
			}
		} else { //首次加载
			currentNode = node;
			//置空曾经选择的规格
			loadChoices(true, node==center ? center : null);
			loadChoices(false, node==center ? center : null);
			if(firstChoice != null) fill(panel, devGroup, type, firstLabel, specList, firstChoice);
			if(secondChoice != null) {
				if(firstChoice==null) fill(panel, devGroup, type, secondLabel, specList, secondChoice);
				else fillSecondChoice(panel, devGroup, type, specList);
			} else {
				// With neither choice found, panel.clear() is called instead of filling.
				if(firstChoice==null) panel.clear();
			}
		}
	}
	
	/**填充界面选择项
	 * @param panel
	 * @param devGroup
	 * @param type
	 * @param label
	 * @param specList
	 * @param choice
	 */
	public void fill(RealtimeChart panel, String devGroup, String type, String label, ArrayList<StatsRecorder> specList, StatsRecorder choice) {
		collect(specList, choice);
		panel.setPrimary(devGroup, type, label, choice.rawSeries, choice.maxValue);
		choice.rawSeries.series.setKey(choice.name);
	}
	
	/** 填充第二规格选择框
	 * @param panel
	 * @param devGroup
	 * @param type
	 * @param specList
	 */
	public void fillSecondChoice(RealtimeChart panel, String devGroup, String type, ArrayList<StatsRecorder> specList) {
		collect(specList, secondChoice);
		panel.addSecondaryAxisSeries(secondLabel, secondChoice.rawSeries, secondChoice.maxValue);
		secondChoice.rawSeries.series.setKey(secondChoice.name);
	}
	
	/** 设备所属于规格集合分析处理
	 * @param first: true代表更新第一选择项, false代表更新第二选择项
	 * @param center: 检查中心
	 */
	public void loadChoices(boolean first, TaskNode center) {
		String key = null;
		if(first) {
			// A non-null model makes this return early and leaves the current choice untouched.
			if(firstModel != null) return;
			key = firstKey;
			firstChoice = null;
		} else { //第二规格
			if(secondModel != null) return;
			key = secondKey;
			secondChoice = null;
		}
		ArrayList<StatsRecorder> list = new ArrayList<StatsRecorder>();
		currentNode.metrics.addNodeStat(center, first ? firstIndex : secondIndex, list);
		//生成选择项
		int size = list.size();
		for(int i=0; i<size; i++){
			StatsRecorder spec = list.get(i);
			// The first spec whose key matches wins. With a null key or no match, the choice stays
			// null.
			if(spec.name.equals(key)) {
				if(first) firstChoice = spec;
				else secondChoice = spec;
				break;
			}
		}
	}
	
	/** 将规格加入列表并更新统计值
	 * @param list
	 * @param spec
	 */
	public void collect(ArrayList<StatsRecorder> list, StatsRecorder spec) {
		list.add(spec);
		// Adds to a static total that grows across calls; a spec without rawSeries adds zero.
		RealtimeChart.staticCounter += spec.rawSeries==null ? 0 : spec.rawSeries.series.getItemCount();
		//获取最大探测数及位移中心值
		if(spec.accumulator == -1) spec.accumulator =1;  //设置一个默认探测数
		// Static running maximum of sumA and minimum of minA, kept across all collected specs.
		if(spec.sumA > StatisticsTree.maxValue) StatisticsTree.maxValue = spec.sumA;
		if(spec.minA < StatisticsTree.minValue) StatisticsTree.minValue = spec.minA;
	}
}
