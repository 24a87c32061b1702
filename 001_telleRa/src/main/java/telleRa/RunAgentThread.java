package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;
import java.util.Date;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JOptionPane;

public class RunAgentThread extends Thread{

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
	
	public RunAgentThread(
			SettingNode root, 
			ConcurrentHashMap<String, Long> groupMap,
			ConcurrentHashMap<String, Long> indexMap,
			TraceLogWriter agentPool,
			AgentIndexThread context){
		if(AnalysisLog.logger.isInfoEnabled()){
			AnalysisLog.info(tag(),"public PET253()");
		}
		this.node = root;
		this.groupMap = groupMap;
		this.indexMap = indexMap;
		this.agentPool = agentPool;
		this.context = context;
		try{
			reconnectWarned = false;
			root.data.isAgent = true;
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
				if(WebDetailDialog.savedEnabled && !root.data.isSoleLocalAgent(root)){
					LicenseChecker.saveAgent(root.data, groupSize, agentFolder);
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
			node.state.primary.state=3;
			
			// request load permit
			AgentCommandBuilder loadPermit = new AgentCommandBuilder(node,null);
			byte[] result = loadPermit.buildConfig();
			if(result==null){
				loadPermit.reportError(0);
				LicenseChecker.currentShell.decRefCount();
				this.finish();
				return;
			}
			
			// load key
			boolean b = changeKey();
			if(!b){
				loadPermit.reportError(1);
				LicenseChecker.currentShell.decRefCount();
				this.finish();
				return;
			}
			
			// load
			b = loadData(result);
			if(!b){
				loadPermit.reportError(2);
				LicenseChecker.currentShell.decRefCount();
				this.finish();
				return;
			}
			
			LicenseChecker.currentShell.decRefCount();
			
			while(!LicenseChecker.currentShell.closing && LicenseChecker.debugMode){
				sleep(30);
			}
			if(!LicenseChecker.debugMode){
				LicenseChecker.currentShell.decRefCount();
				this.finish();
				return;
			}
			
			node.state.primary.state=4;
			// run cmd cmd=114
			byte[] buf = new byte[1];
			buf[0]=114;
			byte[] cmdBuf = CryptoUtil.encrypt(buf, encKey,ByteFileUtil.salt);
			sendPacket(cmdBuf);

			// process message queue
			boolean finished = processMessages();
			if(!finished){
				// stop load data
				sendStop(true);
				if(!LicenseChecker.debugMode){
					// get user running data
					int tpcListen = ByteFileUtil.statsRecordLength(
							node.info.minLevel,
							node.info.hasTokens?node.info.tokenArray.length:0,
							node.info.minCount,
							node.info.hasCustom);
					ReportParser tpcCollector = new ReportParser(node,tpcListen,this.groupMap,this.indexMap,this.agentPool);
					if(node.data.socket!=null){
						try{
						long t = System.currentTimeMillis()+4000L;
						while(System.currentTimeMillis()<t){
							byte[] d = node.data.readData();
							if(d==null){
								continue;
							}
							if(node.data.compressed){
								Payload msg = new Payload();
								msg.data = d;
								msg.name = nodeName;
								context.queue.add(msg);
							}else{
								boolean ok = tpcCollector.process(d);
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
			AnalysisLog.error(tag(),"public void run():"+ex.getMessage(),ex);
		}
		this.finish();
	}
	
	public void finish(){
		node.state.primary.state=1;
		LicenseChecker.currentShell.decActive();
		if(LicenseChecker.debugMode && LicenseChecker.currentShell.getActive()==0){
			LicenseChecker.debugMode = false;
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
			byte[] cmdBuf = CryptoUtil.encrypt(buf,encKey,ByteFileUtil.salt);
			sendPacket(cmdBuf);
		}catch(Exception ex){
			AnalysisLog.error(tag(),"public void sendStopToAgent():"+ex.getMessage(),ex);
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

			byte[] cmdBuf = CryptoUtil.encrypt(buf,encKey,ByteFileUtil.salt);
			sendPacket(cmdBuf);
		}catch(Exception ex){
			AnalysisLog.error(tag(),"public void sendPauseToAgent():"+ex.getMessage(),ex);
		}
	}
	
	public void sendPacket(byte[] data) throws Exception{

		byte[] buf = new byte[5 + data.length];
		buf[4]=4;
		ByteFileUtil.putValue(data.length, 4, buf, 0);
		System.arraycopy(data, 0, buf, 5, data.length);
		long t = System.currentTimeMillis()+5000L;
		while(System.currentTimeMillis()<t){
			try{
				node.data.sendData(buf);
				break;
			}catch(Exception ex){
				sleep(1000);
			}
		}
	}
	
	public boolean processMessages(){
		
		int tpcListen = ByteFileUtil.statsRecordLength(
				node.info.minLevel,
				node.info.hasTokens?node.info.tokenArray.length:0,
				node.info.minCount,
				node.info.hasCustom);
		
		boolean canStop = true;
		boolean canPause = true;
		ReportParser tpcCollector = new ReportParser(node,tpcListen,this.groupMap,this.indexMap,this.agentPool);
		long t = System.nanoTime();
		long t1 = System.nanoTime();
		while(LicenseChecker.debugMode){ 
			if(LicenseChecker.verifyEnabled && canStop){
				node.state.primary.state=2;
				sendStop(false);
				// send stop to agent
				canStop = false;
			}else if(LicenseChecker.busy && canPause){
				sendPause(true);
				// send pause to agent
				canPause = false;
			}else if(!LicenseChecker.busy && !canPause){
				sendPause(false);
				canPause = true;
			}
			
			byte[] inbuf = node.data.readData();
			if(inbuf==null){
				if(socketMap.containsKey(nodeName)){
					reconnect(nodeName);
					continue;
				}
				if(node.data.socket!=null){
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
				if(inbuf.length==12 && inbuf[inbuf.length-1]==1 && node.data.compressed){
					continue;
				}
				if(SimulationThread.tick==0){
					SimulationThread.tick=1;
					LicenseChecker.minTimestamp = System.nanoTime()-1000000000L;
					LicenseChecker.maxTimestamp = System.currentTimeMillis()-1000L;
				}
				if(node.data.compressed){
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
							MonitorState.startTime = ByteFileUtil.getLong(inbuf, 1);
							ByteFileUtil.writeFile(LicenseChecker.workDir+"/40008", String.valueOf(MonitorState.startTime).getBytes());
						}catch(Exception ex){
						}
						continue;
					}
					Payload msg = new Payload();
					msg.data = inbuf;
					msg.name = nodeName;
					context.queue.add(msg);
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
					PortTimes p = LicenseChecker.entryMap.get(nodeName);
					if(p==null){
						p = new PortTimes();
						LicenseChecker.entryMap.put(nodeName, p);	
					}
					inbuf[0]=0;
					p.count= ByteFileUtil.getValue(inbuf, 0, 4);
					p.firstTime = ByteFileUtil.getLong(inbuf, 4);
					p.lastTime = ByteFileUtil.getLong(inbuf, 12);
					continue;
				}
				
				boolean finish = tpcCollector.process(inbuf);
				if(finish){
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean disconnectAndRetry(){
		LogWriter.addMessage(LicenseChecker.currentShell.logModel,0,"agent ["+node.getUserObject()+"] disconnect.");
		LogWriter.addComboItems("disconnect");

		long t1 = System.nanoTime()+600000000000L;
		while(System.nanoTime()<t1){
			if(LicenseChecker.verifyEnabled){
				break;
			}
			try{
				node.data.disconnect();
			}catch(Exception ex){
			}
			try{
				this.node.data.connect();
				
				if(node.data.isConnected()){
					byte[] m = new byte[0];
					node.data.sendData(m);
					
					long t2 = System.currentTimeMillis()+120000L;
					while(System.currentTimeMillis()<t2){
						if(LicenseChecker.verifyEnabled){
							break;
						}
						byte[] buf = node.data.readData();
						if(buf==null){
							continue;
						}
						if(buf!=null && buf.length==2){
							LogWriter.addMessage(LicenseChecker.currentShell.logModel,0,"agent ["+node.getUserObject()+"] connect ok.");
							return true;
						}
					}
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
		LogWriter.addMessage(LicenseChecker.currentShell.logModel,0,"agent ["+node.getUserObject()+"] reconnect failed.");
		return false;
	}
	
	public void showReconnectWarning(long t1) {
		JOptionPane.showConfirmDialog(LicenseChecker.currentShell, 
				Resources.message("cloudReconnectFailed",(String) node.getUserObject(),new Date(t1).toLocaleString()),
				"Warn", JOptionPane.DEFAULT_OPTION);
    }
	
	public void drainInput(){
		long t3 = System.nanoTime()+2000000000;
		while(System.nanoTime()<t3){
			byte[] b = node.data.readData();
			if(b==null && node.data.socket==null){
				return;
			}
		}
	}
	
	public boolean changeKey(){
		if(AnalysisLog.logger.isInfoEnabled()){
			AnalysisLog.info(tag(),"public void changeKey()");
		}
		// change key
		boolean write = node.data.sendWithRetry(new byte[0]);
		if(!write){
			return false;
		}
		long t = System.nanoTime()+10000000000L;
		while(System.nanoTime()<t){
			byte[] buf = node.data.readData();
			if(buf==null){
				if(this.node.data.socket==null){// target disconnect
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
			encKey = mixKey(Resources.unusedString2+key);
			
			LicenseChecker.fileTable.put((String)node.getUserObject(), encKey);
			permit = CryptoUtil.encrypt(permit, encKey,ByteFileUtil.salt);
			int sLen = this.node.info.mergedFiles.size();// script
			boolean isMultiAgents = sLen>1 || node.info.minLevel!=1;
			if(LicenseChecker.checkEnabled && 
					LicenseState.licensedHost.startsWith("1") && 
					isMultiAgents){
				LicenseChecker.updateStatusText(false);
				return false;
			}else{
				boolean ok = LicenseChecker.hasFeature(node.info.minLevel);
				if(!ok){
					LicenseChecker.resetStatusText();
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
					LogWriter.addMessage(LicenseChecker.currentShell.logModel,0,"["+nodeName+"] "+paraFile+" not exists!");
				}
			}
			
			long paraFileLength = node.info.fileLength(paraFile);
			totalLength = 2 + permit.length + sLen * 12 + (paraFileLength>0?12:0);
			if(node.info.items.size()>0){
				totalLength += node.info.items.size()*12;
			}
			
			byte[] loadBuf = new byte[totalLength+5];
		
			// total message length, 4B
			ByteFileUtil.putValue(totalLength, 4, loadBuf, 0);
			
			// load cmd, 1B
			loadBuf[4] = 3;
			
			// permit identity length, 2B
			ByteFileUtil.putValue(permit.length, 2, loadBuf, 5);
			
			System.arraycopy(permit, 0, loadBuf, 7, permit.length);
			int offset = 7+permit.length;
			
			if(paraFileLength>0){
				ByteFileUtil.putValue(
						node.info.fileLastModified(paraFile), 
						8, 
						loadBuf, 
						offset);
				offset+=8;
				ByteFileUtil.putValue(node.info.fileLength(paraFile), 4, loadBuf, offset);
				offset+=4;
			}
			
			for(int i=0;i<sLen;i++){
				ResponseData s = this.node.info.mergedFiles.get(i);
				ByteFileUtil.putValue(s.time, 8, loadBuf, offset);
				offset+=8;
				ByteFileUtil.putValue(s.body.length, 4, loadBuf, offset);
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
					ByteFileUtil.putValue(csv.time, 8, loadBuf, offset);
					offset+=8;
					ByteFileUtil.putValue(csvFile.length(), 4, loadBuf, offset);
					offset+=4;
				}
			}
			
			AnalysisLog.error("loadData", node.data.agentName+" loadData length="+loadBuf.length);
			node.data.sendData(loadBuf);
			
			// wait for file feedback
			byte[] feedbackFile = null;
			long t1 = System.currentTimeMillis()+60000L;
			while(LicenseChecker.debugMode){
				if(LicenseChecker.verifyEnabled){
					sendStop(true);
					LicenseChecker.debugMode = false;
					break;
				}
				byte[] feedback = node.data.readData();
				if(feedback==null){
					if(this.node.data.socket==null){
						return false;
					}
					if(System.currentTimeMillis()>t1){// time out
						LogWriter.addMessage(LicenseChecker.currentShell.logModel,0,"agent ["+node.getUserObject()+"] load command failed.");
						this.sendStop(true);
						node.data.disconnect();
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
						AnalysisLog.error("loadData", "agent ["+node.getUserObject()+"] notify load failed.");
						return false;
					}
				}
			}
			
			if(feedbackFile==null){
				AnalysisLog.error("loadData", node.data.agentName+" feedbackFile null");
				return false;
			}

			int feedIndex = 2;
			if(paraFileLength>0){
				// para file exists
				boolean canSend = feedbackFile[feedIndex]==0;
				AnalysisLog.error("loadData", node.data.agentName+" feedback="+(canSend)+" send paraFile: "+paraFile);
				feedIndex++;
				byte[] d = new byte[12];
				if(canSend){
					ByteFileUtil.putValue(paraFileLength+8, 4, d, 0);
					ByteFileUtil.putValue(node.info.fileLastModified(paraFile), 8, d, 4);
					node.data.sendData(d);
					try{
						this.node.info.readInto(node.data, paraFile);
					}catch(Exception ex){
						AnalysisLog.error(tag(), "public void loadData(): paraFile: "+ex.getMessage(),ex);
					}
				}else{
					ByteFileUtil.putValue(8L, 4, d, 0);
					ByteFileUtil.putValue(node.info.fileLastModified(paraFile), 8, d, 4);
					node.data.sendData(d);
				}
			}else{
				node.data.sendData(new byte[4]);
			}
			
			AnalysisLog.error("loadData", node.data.agentName+" send script");
			for(int i=0;i<sLen;i++){
				boolean canSend = feedbackFile[feedIndex]==0;
				feedIndex++;
				ResponseData s = this.node.info.mergedFiles.get(i);
				AnalysisLog.error("loadData", node.data.agentName+" feedback="+(canSend)+" send scriptPath: "+ s.url);
				byte[] d = new byte[12];
				if(canSend){
					ByteFileUtil.putValue(s.body.length+8, 4, d, 0);
					ByteFileUtil.putValue(s.time, 8, d, 4);
					node.data.sendData(d);
					if(s.body.length<4092){
						node.data.sendData(s.body);
					}else{
						int os =0;
						int maxLen = 4092;
						while(os+maxLen<=s.body.length){
							node.data.sendData(s.body, os, maxLen);
							os+=maxLen;
						}
						if(os+maxLen>s.body.length){
							node.data.sendData(s.body, os, s.body.length-os);
						}
					}
				}else{
					ByteFileUtil.putValue(8L, 4, d, 0);
					ByteFileUtil.putValue(s.time, 8, d, 4);
					node.data.sendData(d);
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
					AnalysisLog.error("loadData", node.data.agentName+" feedback="+(canSend)+" send scriptPath: "+csv.url);
					byte[] d = new byte[12];
					if(canSend){
						File csvFile = new File(csv.url);
						ByteFileUtil.putValue(csvFile.length()+8, 4, d, 0);
						ByteFileUtil.putValue(csv.time, 8, d, 4);
						node.data.sendData(d);
						FileInputStream fis = null;
						try{
							fis = new FileInputStream(csvFile);
							int rb = 0;
							while((rb=fis.read(b))>0){
								node.data.sendData(b, 0, rb);
							}
						}catch(Exception ex){
							AnalysisLog.error("loadData", "agent ["+node.getUserObject()+"] send csv file failed: "+ex.getMessage(),ex);
						}
						if(fis!=null){
							try{
								fis.close();
							}catch(Exception ex){
							}
						}
					}else{
						ByteFileUtil.putValue(8L, 4, d, 0);
						ByteFileUtil.putValue(csv.time, 8, d, 4);
						node.data.sendData(d);
					}
				}
				byte[] resf = new byte[12+sb.length()];
				ByteFileUtil.putValue(resf.length-4, 4, resf, 0);
				resf[4]=(byte) 0xFF;
				resf[5]=(byte) 0xFF;
				resf[11]=(byte) 0xFF;
				System.arraycopy(sb.toString().getBytes(), 0, resf, 12, sb.length());
				node.data.sendData(resf);
			}else{
				node.data.sendData(new byte[4]);
			}
			
			AnalysisLog.error("loadData", node.data.agentName+" wait result");
			
			//get load result
			t1 = System.currentTimeMillis()+180000L;
			while(true){
				if(!LicenseChecker.debugMode){
					return false;
				}
				if(LicenseChecker.verifyEnabled){
					sendStop(true);
					LicenseChecker.debugMode = false;
					return false;
				}
				byte[] buf = node.data.readData();
				if(buf==null){
					if(this.node.data.socket==null){// target disconnect
						return false;
					}
					if(System.currentTimeMillis()>t1){// time out
						LogWriter.addMessage(LicenseChecker.currentShell.logModel,0,"agent ["+node.getUserObject()+"] load data failed.");
						this.sendStop(true);
						this.node.data.disconnect();
						return false;
					}
					continue;
				}
				
				if((buf.length>=2) && (buf[0] == (byte) 0x6f && buf[1] == (byte) 0x6b)){
					if(buf.length>2){
						AgentLoadData.saveReply(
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
			AnalysisLog.error(tag(),"public void loadData():"+ex.getMessage(),ex);
		}
		return false;
	}
	
	public boolean forwardOrLog(byte[] d){
		if(this.node.data.compressed){
			Payload msg = new Payload();
			msg.data = d;
			msg.name = nodeName;
			context.queue.add(msg);
			return true;
		}else{
			StringBuilder sb = new StringBuilder(32+d.length);
			sb.append("[").append(this.node.getUserObject()).append("] ");
			sb.append(new String(d));
			LogWriter.addMessage(LicenseChecker.currentShell.logModel,0,sb.toString());
			return false;
		}
	}
	
	public String mixKey(String key){
		if(AnalysisLog.logger.isInfoEnabled()){
			AnalysisLog.info(tag(),"public void mixKey()");
		}
		String str="";
		try{
			String keyPrefix = key.substring(0,key.length()/2);
			String keySuffix = key.substring(key.length()/2);
			str = keySuffix+";"+keyPrefix+":";
			str = (":"+str).replaceAll("\r\n", "");
		}catch(Exception ex){
			AnalysisLog.error(tag(),"public void mixKey():"+ex.getMessage(),ex);
		}
		return str;
	}
	
	public void sendStatus() throws Exception{
		byte status[] = new byte[1];
		if(!LicenseChecker.debugMode){
			status[0]=3;
		}else if(LicenseChecker.verifyEnabled){
			status[0]=2;
		}else if(LicenseChecker.busy){// pause
			status[0]=1;
		}
		byte[] outbuf = CryptoUtil.encrypt(status, encKey,ByteFileUtil.salt);
		byte[] sendBuf = new byte[5+outbuf.length];
		sendBuf[4] = -2;
		ByteFileUtil.putValue(outbuf.length, 4, sendBuf, 0);
		System.arraycopy(outbuf, 0, sendBuf, 5, outbuf.length);
		node.data.sendData(sendBuf);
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
			AnalysisLog.error(tag(),"public void setTransactionPercent():"+ex.getMessage(),ex);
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
				int[] tran = (int[]) LicenseChecker.portConfigs.get(name);
				if(tran==null){
					tran = new int[6];
					tran[0] = perc;
					LicenseChecker.portConfigs.put(name, tran);
				}
			}
		}
	}
	
	public void reconnect(String nodeName){
		Socket nodeSocket = socketMap.get(nodeName);
		socketMap.remove(nodeName);
		if(nodeSocket!=null){
			LogWriter.addMessage(LicenseChecker.currentShell.logModel,0,"agent "+node.getUserObject()+" reconnect.");
			try{
				node.data.disconnect();
				node.data.socket=nodeSocket;
				node.data.socket.setSoTimeout(0);
				node.data.cOut = nodeSocket.getOutputStream();
				node.data.cIn = nodeSocket.getInputStream();
			}catch(Exception e){
				
			}
		}
	}
	
	public String tag() { return "";}

}
