package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;
import java.util.Date;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JOptionPane;

public class IIIllllIllIlIIIl extends Thread{

	SettingNode node;
	String nodeName=null;
	
	String key="";
	String encKey;
	
	ConcurrentHashMap<String, Long> groupMap;
	ConcurrentHashMap<String, Long> indexMap;
	TraceLogWriter agentPool; 
	AgentIndexThread context;
	
	public static boolean reconnectWarned = false;
	public static ConcurrentHashMap<String,Socket> socketMap = new ConcurrentHashMap<String,Socket>();
	
	public IIIllllIllIlIIIl(
			SettingNode root, 
			ConcurrentHashMap<String, Long> groupMap,
			ConcurrentHashMap<String, Long> indexMap,
			TraceLogWriter agentPool,
			AgentIndexThread context){
		if(lllllIlIIIllIIIl._$2.isInfoEnabled()){
			lllllIlIIIllIIIl._$2(tag(),"public PET253()");
		}
		this.node = root;
		this.groupMap = groupMap;
		this.indexMap = indexMap;
		this.agentPool = agentPool;
		this.context = context;
		try{
			reconnectWarned = false;
			root.data._$5 = true;
			nodeName = (String)root.getUserObject();
			SettingNode parentNode =(SettingNode)root.getParent();
			String agentFolder =(String)parentNode.getUserObject();
			if(agentFolder==null){
				agentFolder = "1";
			}else{
				agentFolder = agentFolder.replace(";", "_").replace(",", "_");
			}
			AgentIndexThread.agentNames.put(this.nodeName, agentFolder);
			synchronized (AgentIndexThread.agentCounts) {
				int groupSize = AgentIndexThread.agentCounts.size();
				AgentIndexThread.agentCounts.put(nodeName, groupSize);	
				if(WebDetailDialog.savedEnabled && !root.data._$1(root)){
					LicenseChecker._$1(root.data, groupSize, agentFolder);
				}
			}
		}catch(Exception e){
		}
	}
	
	public void run() {
		this.setPriority(Thread.MAX_PRIORITY);
		int times = 0;
		try{
			long st = System.nanoTime();
			node.state.primary._$8=3;
			
			// request load permit
			AgentCommandBuilder loadPermit = new AgentCommandBuilder(node,null);
			byte[] result = loadPermit._$2();
			if(result==null){
				loadPermit._$1(0);
				LicenseChecker._$47._$12();
				this.finish();
				return;
			}
			
			// load key
			boolean b = changeKey();
			if(!b){
				loadPermit._$1(1);
				LicenseChecker._$47._$12();
				this.finish();
				return;
			}
			
			// load
			b = loadData(result);
			if(!b){
				loadPermit._$1(2);
				LicenseChecker._$47._$12();
				this.finish();
				return;
			}
			
			LicenseChecker._$47._$12();
			
			while(!LicenseChecker._$47._$2 && LicenseChecker._$55){
				sleep(30);
			}
			if(!LicenseChecker._$55){
				LicenseChecker._$47._$12();
				this.finish();
				return;
			}
			
			node.state.primary._$8=4;
			// run cmd cmd=114
			byte[] buf = new byte[1];
			buf[0]=114;
			byte[] cmdBuf = lllIIIllIllIIIIl._$2(buf, encKey,IllllIlIIIllIIIl._$11);
			sendPacket(cmdBuf);

			// process message queue
			boolean finished = processMessages();
			if(!finished){
				// stop load data
				sendStop(true);
				if(!LicenseChecker._$55){
					// get user running data
					int tpcListen = IllllIlIIIllIIIl._$1(
							node.info.minLevel,
							node.info.hasTokens?node.info.tokenArray.length:0,
							node.info.minCount,
							node.info.hasCustom);
					ReportParser tpcCollector = new ReportParser(node,tpcListen,this.groupMap,this.indexMap,this.agentPool);
					if(node.data._$13!=null){
						try{
						long t = System.currentTimeMillis()+4000L;
						while(System.currentTimeMillis()<t){
							byte[] d = node.data._$4();
							if(d==null){
								continue;
							}
							if(node.data._$4){
								Payload msg = new Payload();
								msg.name = d;
								msg.data = nodeName;
								context.queue._$1(msg);
							}else{
								boolean ok = tpcCollector._$1(d);
								if(ok){
									break;
								}
							}
						}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}

		}catch(Exception ex){
			lllllIlIIIllIIIl._$1(tag(),"public void run():"+ex.getMessage(),ex);
		}
		this.finish();
	}
	
	public void finish(){
		node.state.primary._$8=1;
		LicenseChecker._$47._$10();
		if(LicenseChecker._$55 && LicenseChecker._$47._$9()==0){
			LicenseChecker._$55 = false;
		}
	}
	
	public void sendStop(boolean needChkResult){
		try{
			byte buf[];
			if(needChkResult){
				buf = new byte[1];
				buf[0]=113;
			}else{
				buf = new byte[1];
				buf[0]=115;
			}
			byte[] cmdBuf = lllIIIllIllIIIIl._$2(buf,encKey,IllllIlIIIllIIIl._$11);
			sendPacket(cmdBuf);
		}catch(Exception ex){
			lllllIlIIIllIIIl._$1(tag(),"public void sendStopToAgent():"+ex.getMessage(),ex);
		}
	}
	
	public void sendPause(boolean isPause){
		try{
			byte buf[];
			if(isPause){
				buf = new byte[1];
				buf[0]=112;
			}else{
				buf = new byte[1];
				buf[0]=117;
			}

			byte[] cmdBuf = lllIIIllIllIIIIl._$2(buf,encKey,IllllIlIIIllIIIl._$11);
			sendPacket(cmdBuf);
		}catch(Exception ex){
			lllllIlIIIllIIIl._$1(tag(),"public void sendPauseToAgent():"+ex.getMessage(),ex);
		}
	}
	
	public void sendPacket(byte[] data) throws Exception{

		byte[] buf = new byte[5 + data.length];
		buf[4]=4;
		IllllIlIIIllIIIl._$2(data.length, 4, buf, 0);
		System.arraycopy(data, 0, buf, 5, data.length);
		long t = System.currentTimeMillis()+5000L;
		while(System.currentTimeMillis()<t){
			try{
				node.data._$2(buf);
				break;
			}catch(Exception ex){
				sleep(1000);
			}
		}
	}
	
	public boolean processMessages(){
		
		int tpcListen = IllllIlIIIllIIIl._$1(
				node.info.minLevel,
				node.info.hasTokens?node.info.tokenArray.length:0,
				node.info.minCount,
				node.info.hasCustom);
		
		boolean canStop = true;
		boolean canPause = true;
		ReportParser tpcCollector = new ReportParser(node,tpcListen,this.groupMap,this.indexMap,this.agentPool);
		long t = System.nanoTime();
		long t1 = System.nanoTime();
		while(LicenseChecker._$55){ 
			if(LicenseChecker._$54 && canStop){
				node.state.primary._$8=2;
				sendStop(false);
				// send stop to agent
				canStop = false;
			}else if(LicenseChecker._$51 && canPause){
				sendPause(true);
				// send pause to agent
				canPause = false;
			}else if(!LicenseChecker._$51 && !canPause){
				sendPause(false);
				canPause = true;
			}
			
			byte[] inbuf = node.data._$4();
			if(inbuf==null){
				if(socketMap.containsKey(nodeName)){
					reconnect(nodeName);
					continue;
				}
				if(node.data._$13!=null){
					long l = System.nanoTime()-t1;
					if(l>=40000000000L){// no data for 40 sec
						boolean connected = this.disconnectAndRetry();
						if(!connected){
							return true;
						}
					}
					continue;
				}
				try{
					sleep(3000);
				}catch(Exception ex){} 
				if(socketMap.containsKey(nodeName)){
					reconnect(nodeName);
					continue;
				}
				boolean connected = this.disconnectAndRetry();
				if(!connected){
					return true;
				}
			}else{
				t1 = System.nanoTime();
				if(inbuf.length==12 && inbuf[inbuf.length-1]==1 && node.data._$4){
					continue;
				}
				if(SimulationThread.tick==0){
					SimulationThread.tick=1;
					LicenseChecker._$49 = System.nanoTime()-1000000000L;
					LicenseChecker._$48 = System.currentTimeMillis()-1000L;
				}
				if(node.data._$4){
					if(inbuf.length==12 && inbuf[inbuf.length-1]==1){
						continue;
					}
					if((inbuf[0]&0xff)==23 || (inbuf[0]&0xff)==22){
						continue;
					}
					if((inbuf[0]&0xff)==94){// set transaction percent
						setTransactionPercent(new String(inbuf));
						continue;
					}
					if((inbuf[0]&0xff)==97){// master cloud port
						try{
							MonitorState.startTime = IllllIlIIIllIIIl._$10(inbuf, 1);
							IllllIlIIIllIIIl._$1(LicenseChecker._$18+"/40008", String.valueOf(MonitorState.startTime).getBytes());
						}catch(Exception ex){
						}
						continue;
					}
					Payload msg = new Payload();
					msg.name = inbuf;
					msg.data = nodeName;
					context.queue._$1(msg);
					continue;
				}
				long s =System.nanoTime()-t;
				if(s>=250000000000L){
					try{
						sendStatus();
					}catch(Exception ex){
					}
					t = System.nanoTime();
				}
				
				if(inbuf.length==20 && (inbuf[0]&0xff)==0xFF){
					lIIllllIllIlIIIl p = LicenseChecker._$58.get(nodeName);
					if(p==null){
						p = new lIIllllIllIlIIIl();
						LicenseChecker._$58.put(nodeName, p);	
					}
					inbuf[0]=0;
					p._$3= IllllIlIIIllIIIl._$4(inbuf, 0, 4);
					p._$1 = IllllIlIIIllIIIl._$10(inbuf, 4);
					p._$2 = IllllIlIIIllIIIl._$10(inbuf, 12);
					continue;
				}
				
				boolean finish = tpcCollector._$1(inbuf);
				if(finish){
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean disconnectAndRetry(){
		LogWriter._$1(LicenseChecker._$47._$9,0,"agent ["+node.getUserObject()+"] disconnect.");
		LogWriter._$1("disconnect");

		long t1 = System.nanoTime()+600000000000L;
		while(System.nanoTime()<t1){
			if(LicenseChecker._$54){
				break;
			}
			try{
				node.data._$8();
			}catch(Exception ex){
			}
			try{
				this.node.data._$7();
				
				if(node.data._$9()){
					byte[] m = new byte[0];
					node.data._$2(m);
					
					long t2 = System.currentTimeMillis()+120000L;
					while(System.currentTimeMillis()<t2){
						if(LicenseChecker._$54){
							break;
						}
						byte[] buf = node.data._$4();
						if(buf==null){
							continue;
						}
						if(buf!=null && buf.length==2){
							LogWriter._$1(LicenseChecker._$47._$9,0,"agent ["+node.getUserObject()+"] connect ok.");
							return true;
						}
					}
					break;
				}
			}catch(Exception ex){
			}
			if(!reconnectWarned){
				long lose = t1-System.nanoTime();
				if(lose<540000000000L){// lose 9min
					reconnectWarned = true;
					new Thread(){
						public void run(){
							showReconnectWarning(System.currentTimeMillis()+530000L);
						}
					}.start();
				}
			}
		}
		LogWriter._$1(LicenseChecker._$47._$9,0,"agent ["+node.getUserObject()+"] reconnect failed.");
		return false;
	}
	
	public void showReconnectWarning(long t1) {
		JOptionPane.showConfirmDialog(LicenseChecker._$47, 
				ResourceLoader._$1("cloudReconnectFailed",(String) node.getUserObject(),new Date(t1).toLocaleString()),
				"Warn", JOptionPane.DEFAULT_OPTION);
    }
	
	public void drainInput(){
		long t3 = System.nanoTime()+2000000000;
		while(System.nanoTime()<t3){
			byte[] b = node.data._$4();
			if(b==null && node.data._$13==null){
				return;
			}
		}
	}
	
	public boolean changeKey(){
		if(lllllIlIIIllIIIl._$2.isInfoEnabled()){
			lllllIlIIIllIIIl._$2(tag(),"public void changeKey()");
		}
		// change key
		boolean write = node.data._$1(new byte[0]);
		if(!write){
			return false;
		}
		long t = System.nanoTime()+10000000000L;
		while(System.nanoTime()<t){
			byte[] buf = node.data._$4();
			if(buf==null){
				if(this.node.data._$13==null){// target disconnect
					return false;
				}
				continue;
			}
			if(buf.length>=15){
				if(buf[buf.length-1]==64 && buf[buf.length-2]==64){
					key = new String(buf, buf.length-15, 15);
					return true;
				}
				continue;
			}
			if(buf.length>=15){
				key = new String(buf);
				return true;
			}
		}
		return false;
	}
	
	public boolean loadData(byte[] permit){
		try{
			int totalLength=0;
			encKey = mixKey(ResourceLoader.allIcon+key);
			
			LicenseChecker._$14.put((String)node.getUserObject(), encKey);
			permit = lllIIIllIllIIIIl._$2(permit, encKey,IllllIlIIIllIIIl._$11);
			int sLen = this.node.info.mergedFiles.size();// script
			boolean isMultiAgents = sLen>1 || node.info.minLevel!=1;
			if(LicenseChecker._$63 && 
					IIIl11lIIIllIlll._$26.startsWith("1") && 
					isMultiAgents){
				LicenseChecker._$1(false);
				return false;
			}else{
				boolean ok = LicenseChecker._$1(node.info.minLevel);
				if(!ok){
					LicenseChecker._$7();
					return false;
				}
			}
			
			// calc script length
			String paraFile = node.info.currentName;
			if(node.group!=null && node.group.charset!=null && node.group.useProxy){
				paraFile = node.group.charset;
			}
			if(paraFile==null || paraFile.length()==0){
				paraFile = node.info.remark;
			}
			if(paraFile!=null &&paraFile.trim().length()>0){
				File pf = new File(paraFile);
				if(!pf.exists()){
					LogWriter._$1(LicenseChecker._$47._$9,0,"["+nodeName+"] "+paraFile+" not exists!");
				}
			}
			
			long paraFileLength = node.info._$4(paraFile);
			totalLength = 2 + permit.length + sLen * 12 + (paraFileLength>0?12:0);
			if(node.info.items.size()>0){
				totalLength += node.info.items.size()*12;
			}
			
			byte[] loadBuf = new byte[totalLength+5];
		
			// total message length, 4B
			IllllIlIIIllIIIl._$2(totalLength, 4, loadBuf, 0);
			
			// load cmd, 1B
			loadBuf[4] = 3;
			
			// permit identity length, 2B
			IllllIlIIIllIIIl._$2(permit.length, 2, loadBuf, 5);
			
			System.arraycopy(permit, 0, loadBuf, 7, permit.length);
			int offset = 7+permit.length;
			
			if(paraFileLength>0){
				IllllIlIIIllIIIl._$2(
						node.info._$3(paraFile), 
						8, 
						loadBuf, 
						offset);
				offset+=8;
				IllllIlIIIllIIIl._$2(node.info._$4(paraFile), 4, loadBuf, offset);
				offset+=4;
			}
			
			for(int i=0;i<sLen;i++){
				ResponseData s = this.node.info.mergedFiles.get(i);
				IllllIlIIIllIIIl._$2(s.time, 8, loadBuf, offset);
				offset+=8;
				IllllIlIIIllIIIl._$2(s.body.length, 4, loadBuf, offset);
				offset+=4;
			}
			
			if(node.info.items.size()>0){
				HashSet<Long> set = new HashSet<Long>();
				for(int i=0;i<node.info.items.size();i++){
					ResponseData csv = node.info.items.get(i);
					File csvFile = new File(csv.url);
					while(set.contains(csv.time)){
						csv.time++;
					}
					set.add(csv.time);
					// set id
					IllllIlIIIllIIIl._$2(csv.time, 8, loadBuf, offset);
					offset+=8;
					IllllIlIIIllIIIl._$2(csvFile.length(), 4, loadBuf, offset);
					offset+=4;
				}
			}
			
			lllllIlIIIllIIIl._$4("loadData", node.data._$16+" loadData length="+loadBuf.length);
			node.data._$2(loadBuf);
			
			// wait for file feedback
			byte[] feedbackFile = null;
			long t1 = System.currentTimeMillis()+60000L;
			while(LicenseChecker._$55){
				if(LicenseChecker._$54){
					sendStop(true);
					LicenseChecker._$55 = false;
					break;
				}
				byte[] feedback = node.data._$4();
				if(feedback==null){
					if(this.node.data._$13==null){
						return false;
					}
					if(System.currentTimeMillis()>t1){// time out
						LogWriter._$1(LicenseChecker._$47._$9,0,"agent ["+node.getUserObject()+"] load command failed.");
						this.sendStop(true);
						node.data._$8();
						return false;
					}
					continue;
				}
				if(feedback.length>1 && feedback[0]==(byte)0x01 && feedback[1]==(byte)0x06){
					feedbackFile = feedback;
					break;
				}else{
					if(this.forwardOrLog(feedback)){
						continue;
					}
					if(feedback.length==2 && feedback[0]==(byte)110 && feedback[1]==(byte)111){
						lllllIlIIIllIIIl._$4("loadData", "agent ["+node.getUserObject()+"] notify load failed.");
						return false;
					}
				}
			}
			
			if(feedbackFile==null){
				lllllIlIIIllIIIl._$4("loadData", node.data._$16+" feedbackFile null");
				return false;
			}

			int feedIndex = 2;
			if(paraFileLength>0){
				// para file exists
				boolean canSend = feedbackFile[feedIndex]==0;
				lllllIlIIIllIIIl._$4("loadData", node.data._$16+" feedback="+(canSend)+" send paraFile: "+paraFile);
				feedIndex++;
				byte[] d = new byte[12];
				if(canSend){
					IllllIlIIIllIIIl._$2(paraFileLength+8, 4, d, 0);
					IllllIlIIIllIIIl._$2(node.info._$3(paraFile), 8, d, 4);
					node.data._$2(d);
					try{
						this.node.info._$1(node.data, paraFile);
					}catch(Exception ex){
						lllllIlIIIllIIIl._$1(tag(), "public void loadData(): paraFile: "+ex.getMessage(),ex);
					}
				}else{
					IllllIlIIIllIIIl._$2(8L, 4, d, 0);
					IllllIlIIIllIIIl._$2(node.info._$3(paraFile), 8, d, 4);
					node.data._$2(d);
				}
			}else{
				node.data._$2(new byte[4]);
			}
			
			lllllIlIIIllIIIl._$4("loadData", node.data._$16+" send script");
			for(int i=0;i<sLen;i++){
				boolean canSend = feedbackFile[feedIndex]==0;
				feedIndex++;
				ResponseData s = this.node.info.mergedFiles.get(i);
				lllllIlIIIllIIIl._$4("loadData", node.data._$16+" feedback="+(canSend)+" send scriptPath: "+ s.url);
				byte[] d = new byte[12];
				if(canSend){
					IllllIlIIIllIIIl._$2(s.body.length+8, 4, d, 0);
					IllllIlIIIllIIIl._$2(s.time, 8, d, 4);
					node.data._$2(d);
					if(s.body.length<4092){
						node.data._$2(s.body);
					}else{
						int os =0;
						int maxLen = 4092;
						while(os+maxLen<=s.body.length){
							node.data._$1(s.body, os, maxLen);
							os+=maxLen;
						}
						if(os+maxLen>s.body.length){
							node.data._$1(s.body, os, s.body.length-os);
						}
					}
				}else{
					IllllIlIIIllIIIl._$2(8L, 4, d, 0);
					IllllIlIIIllIIIl._$2(s.time, 8, d, 4);
					node.data._$2(d);
				}
			}
			
			if(node.info.items.size()>0){
				byte[] b = new byte[1024*8];
				StringBuilder sb = new StringBuilder();
				for(int i=0;i<node.info.items.size();i++){
					boolean canSend = feedbackFile[feedIndex]==0;
					feedIndex++;
					ResponseData csv = this.node.info.items.get(i);
					sb.append(csv.time).append(",").append(csv.name).append(";");
					lllllIlIIIllIIIl._$4("loadData", node.data._$16+" feedback="+(canSend)+" send scriptPath: "+csv.url);
					byte[] d = new byte[12];
					if(canSend){
						File csvFile = new File(csv.url);
						IllllIlIIIllIIIl._$2(csvFile.length()+8, 4, d, 0);
						IllllIlIIIllIIIl._$2(csv.time, 8, d, 4);
						node.data._$2(d);
						FileInputStream fis = null;
						try{
							fis = new FileInputStream(csvFile);
							int rb = 0;
							while((rb=fis.read(b))>0){
								node.data._$1(b, 0, rb);
							}
						}catch(Exception ex){
							lllllIlIIIllIIIl._$1("loadData", "agent ["+node.getUserObject()+"] send csv file failed: "+ex.getMessage(),ex);
						}
						if(fis!=null){
							try{
								fis.close();
							}catch(Exception ex){
							}
						}
					}else{
						IllllIlIIIllIIIl._$2(8L, 4, d, 0);
						IllllIlIIIllIIIl._$2(csv.time, 8, d, 4);
						node.data._$2(d);
					}
				}
				byte[] resf = new byte[12+sb.length()];
				IllllIlIIIllIIIl._$2(resf.length-4, 4, resf, 0);
				resf[4]=(byte) 0xFF;
				resf[5]=(byte) 0xFF;
				resf[11]=(byte) 0xFF;
				System.arraycopy(sb.toString().getBytes(), 0, resf, 12, sb.length());
				node.data._$2(resf);
			}else{
				node.data._$2(new byte[4]);
			}
			
			lllllIlIIIllIIIl._$4("loadData", node.data._$16+" wait result");
			
			//get load result
			t1 = System.currentTimeMillis()+180000L;
			while(true){
				if(!LicenseChecker._$55){
					return false;
				}
				if(LicenseChecker._$54){
					sendStop(true);
					LicenseChecker._$55 = false;
					return false;
				}
				byte[] buf = node.data._$4();
				if(buf==null){
					if(this.node.data._$13==null){// target disconnect
						return false;
					}
					if(System.currentTimeMillis()>t1){// time out
						LogWriter._$1(LicenseChecker._$47._$9,0,"agent ["+node.getUserObject()+"] load data failed.");
						this.sendStop(true);
						this.node.data._$8();
						return false;
					}
					continue;
				}
				
				if((buf.length>=2) && (buf[0] == (byte) 0x6f && buf[1] == (byte) 0x6b)){
					if(buf.length>2){
						lIIIlllIlllIIIIl._$1(
								AgentIndexThread.agentNames.get(this.nodeName), 
								buf, 
								2);
					}
					break;
				}
				if(this.forwardOrLog(buf)){
					continue;
				}
				this.forwardOrLog(buf);
				return false;
			}
			
			return true;
			
		}catch(Exception ex){
			lllllIlIIIllIIIl._$1(tag(),"public void loadData():"+ex.getMessage(),ex);
		}
		return false;
	}
	
	public boolean forwardOrLog(byte[] d){
		if(this.node.data._$4){
			Payload msg = new Payload();
			msg.name = d;
			msg.data = nodeName;
			context.queue._$1(msg);
			return true;
		}else{
			StringBuilder sb = new StringBuilder(32+d.length);
			sb.append("[").append(this.node.getUserObject()).append("] ");
			sb.append(new String(d));
			LogWriter._$1(LicenseChecker._$47._$9,0,sb.toString());
			return false;
		}
	}
	
	public String mixKey(String key){
		if(lllllIlIIIllIIIl._$2.isInfoEnabled()){
			lllllIlIIIllIIIl._$2(tag(),"public void mixKey()");
		}
		String str="";
		try{
			String keyPrefix = key.substring(0,key.length()/2);
			String keySuffix = key.substring(key.length()/2);
			str = keySuffix+";"+keyPrefix+":";
			str = (":"+str).replaceAll("\r\n", "");
		}catch(Exception ex){
			lllllIlIIIllIIIl._$1(tag(),"public void mixKey():"+ex.getMessage(),ex);
		}
		return str;
	}
	
	public void sendStatus() throws Exception{
		byte status[] = new byte[1];
		if(!LicenseChecker._$55){
			status[0]=3;
		}else if(LicenseChecker._$54){
			status[0]=2;
		}else if(LicenseChecker._$51){// pause
			status[0]=1;
		}
		byte[] outbuf = lllIIIllIllIIIIl._$2(status, encKey,IllllIlIIIllIIIl._$11);
		byte[] sendBuf = new byte[5+outbuf.length];
		sendBuf[4] = -2;
		IllllIlIIIllIIIl._$2(outbuf.length, 4, sendBuf, 0);
		System.arraycopy(outbuf, 0, sendBuf, 5, outbuf.length);
		node.data._$2(sendBuf);
	}
	
	public void setTransactionPercent(String queueString){
		try{
			int i = 1;
			i = queueString.indexOf("\n");
			int prev = 1;
			while(i>0){
				String sub = queueString.substring(prev, i);
				this.applyPercentLine(sub);
				prev = i+1;
				i = queueString.indexOf("\n", prev+1);
			}
			String sub = queueString.substring(prev, queueString.length());
			this.applyPercentLine(sub);
		}catch(Exception ex){
			lllllIlIIIllIIIl._$1(tag(),"public void setTransactionPercent():"+ex.getMessage(),ex);
		}
	}
	
	public void applyPercentLine(String line){
		SettingNode parentNode = null;
		try{
			parentNode = (SettingNode)this.node.getParent();
		}catch(Exception ex){
		}
		StringTokenizer st = new StringTokenizer(line,"`");
		String sn = st.nextToken();
		if("totalTask".equalsIgnoreCase(sn)){
			updateTaskStats(parentNode.state.secondary.wholeTran, st, sn);
			return;
		}
		if(parentNode.state.channels!=null && parentNode.state.channels.length>0){
			for(int i=0;i<parentNode.state.channels.length;i++){
				if(parentNode.state.channels[i].third.label.startsWith(sn)){
					updateTaskStats(parentNode.state.channels[i].third, st, sn);
					break;
				}
			}
		}
	}

	public void updateTaskStats(Statistic task, StringTokenizer st,String name) {
		synchronized(task){
			if(task.agentStats==null){
				task.agentStats = new ConcurrentHashMap<String,TimeStats>();
			}
			TimeStats p = task.agentStats.get(this.nodeName);
			if(p==null){
				p = new TimeStats();
				task.agentStats.put(this.nodeName, p);
			}
			p.endTime=Long.valueOf(st.nextToken());
			p.lastTime=Long.valueOf(st.nextToken());
			p.costTime=Long.valueOf(st.nextToken());
			if(st.hasMoreTokens()){
				p.startTime=Long.valueOf(st.nextToken());
			}
			if(st.hasMoreTokens()){
				int perc = Integer.valueOf(st.nextToken());
				int[] tran = (int[]) LicenseChecker._$26.get(name);
				if(tran==null){
					tran = new int[6];
					tran[0] = perc;
					LicenseChecker._$26.put(name, tran);
				}
			}
		}
	}
	
	public void reconnect(String nodeName){
		Socket nodeSocket = socketMap.get(nodeName);
		socketMap.remove(nodeName);
		if(nodeSocket!=null){
			LogWriter._$1(LicenseChecker._$47._$9,0,"agent "+node.getUserObject()+" reconnect.");
			try{
				node.data._$8();
				node.data._$13=nodeSocket;
				node.data._$13.setSoTimeout(0);
				node.data._$11 = nodeSocket.getOutputStream();
				node.data._$12 = nodeSocket.getInputStream();
			}catch(Exception e){
				
			}
		}
	}
	
	public String tag() { return "";}

}
