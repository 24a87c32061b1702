package telleRa;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

public class RouteManager {
	public static ConcurrentHashMap<String,RouteGroup> routesByKey
		=new ConcurrentHashMap<String,RouteGroup>();
	public static ConcurrentHashMap<String,RouteGroup> groupsByNode
		=new ConcurrentHashMap<String,RouteGroup>();	
	public static ConcurrentHashMap<String,RenderState> statesByNode
		=new ConcurrentHashMap<String,RenderState>();	
	
	public static int lastTotal=0;
	public void update(String cmd, String destNodeName) {
		synchronized(routesByKey) {
			// The first 11 characters of cmd are skipped. The rest is backtick-separated fields:
			// key, conditions, threshold, weight and an optional updateTime, which defaults to
			// "0".
			StringTokenizer st=new StringTokenizer(cmd.substring(11), "`");
			String key;
			String conditions;
			String threshold;
			String weight;
			String updateTime;
			
			while (st.hasMoreTokens()) {	
				key=st.nextToken();
				conditions=st.nextToken();
				threshold=st.nextToken();
				weight=st.nextToken();
				updateTime="0";
				if(st.hasMoreTokens()) {
					updateTime=st.nextToken();					
				}				
				
				RenderState state=statesByNode.get(destNodeName);
				if(state==null) {
					state=new RenderState();
					statesByNode.put(destNodeName, state);					
				}
				state.lastTime=updateTime;					
					
				// A time already rendered for this node ends the whole update, including any later
				// records in cmd.
				if(updateTime.equals(state.lastRenderTime)) {						
					return;
				}
				
				// Groups are built once, on the first update.
				if(groupsByNode.size()==0) {
					rebuildGroups();
				}
				
				RouteGroup grp=routesByKey.get(key);
				// A key seen for the first time joins the group of the reporting node.
				if(grp==null) {	
					grp=groupsByNode.get(destNodeName);					
					routesByKey.put(key, grp);	
				}				
				
				grp.targets.put(destNodeName, Integer.valueOf(weight));				
				int current=grp.waiting();
				this.lastTotal=current;	
				
				// "0" needs the full totalCount. "1" needs threshold as an absolute count. Any
				// other value treats threshold as a percent: totalCount 8 and threshold 50 give 4.
				if(conditions.equals("0")) {								
					if(current>=grp.totalCount) {						
						notifyGroup(grp, key);
					}
				} else if(conditions.equals("1")) {						
					if(current>=Integer.valueOf(threshold).intValue()) {							
						notifyGroup(grp, key);							
					}
				} else {						
					if(current>=(int)(grp.totalCount*Integer.valueOf(threshold).intValue()/100f)) {
						notifyGroup(grp, key);							
					}
				}
			}	
		}
	}
	
	/**
	 * Renders the group itself and the first node of every other group that reported. It then
	 * clears targets so the next round counts from zero.
	 */
	public void notifyGroup(RouteGroup t_grp, String key) {
		SettingNode headNode=t_grp.firstNode;
		RouteGroup grp2;
		
		ArrayList<RouteGroup> checkedList=new ArrayList<RouteGroup>();
		
		try {
		for(String k2:t_grp.targets.keySet()) {
			grp2=groupsByNode.get(k2);
			if(grp2==null||grp2==t_grp) {
				continue;
			}			
			
			if(!checkedList.contains(grp2)) {
				checkedList.add(grp2);
			}
		}
		
		} catch(Exception e) {
			AnalysisLog.error("", e.getMessage(), e);
		}
		
		sendRender(t_grp, headNode, key);
		
		if(checkedList.size()>0) {
			for(int u=0;u<checkedList.size();u++) {
				SettingNode s_firstNode=checkedList.get(u).firstNode;
				if(s_firstNode!=null) {
					sendRender(t_grp, s_firstNode, key);
				}
			}
		}		
		
		t_grp.targets.clear();
		lastTotal=0;
	}
	
	public void sendRender(RouteGroup t_grp, SettingNode headNode, String key) {
		SettingNode templateNode=headNode;
		
		byte[] data;        	
    	
    	try{        		
    		for(templateNode=(SettingNode)templateNode.getNextNode(); 	
    				(templateNode!=null&&templateNode.data!=null); 
    				templateNode=(SettingNode)templateNode.getNextNode()) {	    			
    			
				if(!templateNode.checked) {
    				StringBuilder cmdBuilder=new StringBuilder(key.length()+12);
    				cmdBuilder.append("rend:").append(key).append(":");
    				// A node with no reported weight gets the text "null" here.
    				cmdBuilder.append(t_grp.targets.get((String)templateNode.getUserObject()));
    				cmdBuilder.append(":");
    				data=cmdBuilder.toString().getBytes("utf-8");    			
    			
				// 4-byte length, command type byte, then the payload
				byte[] data2=new byte[5+data.length];
				ByteFileUtil.putValue(data.length, 4, data2, 0);
				data2[4]=101;
				System.arraycopy(data, 0, data2, 5, data.length);    			
				templateNode.data.socket.getOutputStream().
						write(data2);
    			
    				RenderState t_state=(RenderState)statesByNode.get((String)templateNode.getUserObject());
				if(t_state!=null) {
					// Records the rendered time so a repeat of the same updateTime for this node
					// is ignored.
					t_state.lastRenderTime=t_state.lastTime;
				}
				
				}
			}
    	}catch(Exception e){
    		AnalysisLog.error("", e.getMessage(), e);
    	}
	}
	
	/**
	 * Each sibling after firstNode whose checked is not set starts a group. Its following nodes with
	 * data set, skipping those with checked, become members.
	 */
	public void rebuildGroups() {		
		SettingNode firstNode=LicenseChecker.currentShell.taskTree.root;
		RouteGroup grp;
		
		SettingNode siblingNode=(SettingNode)firstNode.getNextNode();		
		SettingNode node;
		for(node=siblingNode; node!=null; node=(SettingNode)node.getNextSibling()) {
			if(node.checked) {
				continue;
			}
			 grp=new RouteGroup();
			grp.firstNode=node;
			
			for(SettingNode subNode=(SettingNode)node.getNextNode(); 
				subNode!=null && subNode.data!=null; 
				subNode=(SettingNode)subNode.getNextNode()
			){
				if(subNode.checked) {
					continue;
				}
				// totalCount is the sum of the members' stats.totalUsers, each parsed as an int.
				grp.totalCount+=Integer.valueOf(subNode.stats.totalUsers);
				groupsByNode.put((String)subNode.getUserObject(), grp);
			}			
		}
	}
}
