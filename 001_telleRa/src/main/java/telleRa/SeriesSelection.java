/*
 * Tracks which statistic is plotted on the chart's left and right y axes and redraws them each
 * time a source reports data. For repeated reports from the same source, updateSeries reuses the
 * current selections. For a new source, it first looks each side up again by its saved label
 * through selectNode, then draws. drawNode and drawRight both go through addNode, which records
 * the node in pageNodes and updates shared static counters and totals.
 */
package telleRa;

import java.util.ArrayList;

public class SeriesSelection {
		
		public int leftStart=0;
		public String leftSelectedName=null; // 当前左侧选中节点的名字
		public String leftDisplayName=null;
		public Statistic leftSelected; //当前左侧选中的节点
		/**
		 * A non-null fixed node makes selectNode leave that side's current selection untouched.
		 */
		public ResourceNode leftFixed=null;
		
		public int rightStart=0;
		public String rightSelectedName=null; // 当前右侧选中节点的名字
		public String rightDisplayName=null;
		public Statistic rightSelected; //当前右侧选中的节点
		public ResourceNode rightFixed=null;
		
		/**
		 * The source whose state selectNode searches; a change of source triggers re-selection in
		 * updateSeries.
		 */
		public SettingNode activeSource=null;
		
		public void updateSeries(final SettingNode source,final SettingNode cur
				,final RealtimeChart request,final String resId,final String page,final ArrayList<Statistic> pageNodes){
			
			
			if(activeSource == source ) {//连续反馈性能参数
				
				if(leftSelected != null) {
					drawNode(request,resId,page,leftDisplayName,pageNodes,leftSelected);
				}
				if(rightSelected != null) {
					if(leftSelected == null) {
						drawNode(request, resId, page, rightDisplayName, pageNodes,rightSelected);
					}else {
						drawRight(request,resId,page,pageNodes);
					}
				}
				
			}else {//切换选中的桩点、发送新请求后的第一次反馈
				// activeSource must be set before selectNode, which reads activeSource.state; the
				// current node is passed only when the reporting source is the current one.
				activeSource = source;
				selectNode(true, (source == cur)?cur:null);
				selectNode(false, (source == cur)?cur:null);
				
				if(leftSelected !=null) {
					//左侧有选中节点，先画左侧
					drawNode(request, resId, page, leftDisplayName, pageNodes,leftSelected);
				}
				
				// When only the right side is selected it is drawn as the primary series; when
				// both are selected it goes on the secondary axis.
				if(rightSelected !=null) {
					if( leftSelected == null) {//左侧为空，右侧节点单独绘制
						drawNode(request, resId, page, rightDisplayName, pageNodes,rightSelected);
					}else {
						drawRight(request, resId, page, pageNodes);
					}
					
				}else if(leftSelected == null) {//左右都未选中，要清空图表
					request.clear(); //清空图表
				}
			}
			
			
		}
		

		
		public void drawNode(RealtimeChart request,final String resId,final String page,final String name,final ArrayList<Statistic> pageNodes
				,final Statistic selected) {
			addNode(pageNodes,selected);
			request.setPrimary(resId, page, name, selected.rawSeries, selected.max);
			selected.rawSeries.series.setKey(selected.label);
		}
		
		public void drawRight(RealtimeChart request,final String resId,final String page,final ArrayList<Statistic> pageNodes) {
			addNode(pageNodes,rightSelected);
			request.addSecondaryAxisSeries(rightDisplayName, rightSelected.rawSeries, rightSelected.max);
			rightSelected.rawSeries.series.setKey(rightSelected.label);
		}
		
		public void selectNode(boolean leftY,SettingNode cur){
			String selectedName=null;
		
			if(leftY) {
				// Each side is cleared before the search, so if no collected node has a matching
				// label, or the saved name is null, that side ends up unselected; the first match
				// wins.
				if(leftFixed!=null) return;
				selectedName = leftSelectedName;
				leftSelected = null; 
			}else {
				if(rightFixed!=null) return;
				selectedName = rightSelectedName;
				rightSelected = null;
			}
			
			Statistic node;
			ArrayList<Statistic> ret = new ArrayList<Statistic>();
			int size;
			activeSource.state.collectNodeItems(cur,leftY?leftStart:rightStart, ret);
			size = ret.size();
			for(int i = 0;i<size;i++) {
				node = ret.get(i);
				if(node.label.equals(selectedName)) {
					if(leftY)
						leftSelected = node;
					else 
						rightSelected = node;
					break;
				}
					
			}
		}
		
		public void addNode(ArrayList<Statistic> pageNodes,Statistic node) {
			pageNodes.add(node);
			// Adds the node's point count to the static counter and widens the static maximum
			// total and minimum in RunStatisticsTree; a sampleAccum of -1 becomes 1.
			RealtimeChart.staticCounter += (node.rawSeries==null?0:node.rawSeries.series.getItemCount());
			if(node.sampleAccum==-1) node.sampleAccum=1;
			if(node.periodTotal > RunStatisticsTree.totalValue) RunStatisticsTree.totalValue = node.periodTotal;
			if(node.periodMin < RunStatisticsTree.minValue) RunStatisticsTree.minValue = node.periodMin;
		}
	}
