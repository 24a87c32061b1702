package telleRa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.tree.TreePath;

import mybase64.BASE64Decoder;
import mybase64.BASE64Encoder;

/**
 * 配置文件读写线程
 */
public class ConfigFileTask implements Runnable {
	Object lock = new Object();
	public static boolean saving = false;
	RunTaskTree taskTree = null;
	public String filePath = null;
	public boolean loading = true;
	public int remainingTasks = 0;
	boolean partial = false;
	public ConfigFileTask(String filePath, boolean loading) {
		this.filePath = filePath;
		this.loading = loading;
		// Only full loads and saves use taskTree; the partial constructor leaves it null.
		taskTree = LicenseChecker.currentShell.taskTree;
		if(loading==false) {
			//保存
			LicenseChecker.currentShell.requestFocus();
			// saving is static and stays true until save() finishes.
			saving = true;
			//将设置从各个组建读到内存
			try{
				// This runs on the constructing thread, before run() writes anything. Any
				// exception is ignored, and the save uses whatever is already in memory.
				LicenseChecker.currentShell.groupByMail();
			}catch(Exception ex) {
			}
		}else {
			//读取
			saving = false;
			//显示恢复进度对话框
			LicenseChecker.currentShell.resetAll(true);
		}
		//不允许移动任务
		LicenseChecker.currentShell.updateTitle(false,false);
		//不允许修改日期
		LicenseChecker.displayEnabled = false;		
	}
	public ConfigFileTask(String filePath, boolean loading, boolean partial) {
		this.filePath = filePath;
		this.loading = loading;
		this.partial = true;
		if(loading==false) {
			saving = true;
		}else {
			saving = false;
		}
	}
	public void run() {
		if(loading) {
			load(partial);
			if(
					RunRecentFiles.licenseState()>0
					){				
				WebDetailDialog.savedEnabled = false;
			}
		}else {
			save(partial);
		}
	}
	public void writeGlobal(StringBuilder sBuffer) {
		sBuffer.append("global:\r\n");
		appendField(ControlToolBar.sourceIpMode, sBuffer);
		appendField(ControlToolBar.statisticsLevel, sBuffer);
		appendField(PortListener.attempts, sBuffer);
		appendField(DnsSettingsDialog.dnsEnabled, sBuffer);
		appendField(DnsSettingsDialog.dnsIp, sBuffer);
		appendField(DnsSettingsDialog.dnsPort, sBuffer);
		appendField(DnsSettingsDialog.useTcp, sBuffer);
		appendField(DnsSettingsDialog.dnsTypeIndex, sBuffer);
		// The flag is appended only when true, giving "arEa:true". When false the token is just
		// "arEa:", and parseAreaFlag leaves the flag as it was.
		sBuffer.append("arEa:");
		if(AreaTaskDialog.areaTaskChecked) {
			appendAreaFlag(sBuffer);
		}
		sBuffer.append("`");
		appendField(MailSettingsDialog.enabled, sBuffer);
		appendField(MailSettingsDialog.recipients, sBuffer);
		appendField(MailSettingsDialog.sender, sBuffer);		
		appendField(MailSettingsDialog.user, sBuffer);
		appendField(MailSettingsDialog.password, sBuffer);
		// auth rides on host as a trailing "&1". The loader strips those two characters, e.g.
		// "abc&1" reads back as "abc" with auth true. No host is written as "".
		appendField((MailSettingsDialog.host==null?"":MailSettingsDialog.host)+(MailSettingsDialog.auth?"&1":""), sBuffer);
		appendField(MailSettingsDialog.port, sBuffer);
		appendField(CipherSuiteTable.version, sBuffer);
		appendField(KeystoreSettings.keystoreFile, sBuffer);
		appendField(KeystoreSettings.keystoreAlias, sBuffer);
		appendField(KeystoreSettings.storePassword, sBuffer);
		appendField(KeystoreSettings.keyPassword, sBuffer);
		if(CipherSuiteTable.suites!=null) {
			int mc = CipherSuiteTable.suites.size();
			for(int m=0;m<mc;m++) {
				OptionEntry m0 = CipherSuiteTable.suites.get(m);
				appendField(m, sBuffer);
				appendField(m0.enabled,sBuffer);
			}
		}
		// The "c" token ends the index/boolean pairs above and starts the certs pairs. Only entries
		// with both strings non-empty are written, so the reader can take tokens two at a time to
		// the end of the line. With no entries, no marker is written.
		if(CertTableModel.certs!=null&&CertTableModel.certs.size()>0) {
			sBuffer.append("c`");
			int hc = CertTableModel.certs.size();
			for(int h=0;h<hc;h++) {
				StringPair h0 = CertTableModel.certs.get(h);
				if(h0.key!=null&&h0.key.length()>0
						&&h0.value!=null&&h0.value.length()>0) {
					appendField(h0.key,sBuffer);
					appendField(h0.value,sBuffer);
				}
			}
		}
		sBuffer.append("\r\n");
	}
	public void writeAgents(StringBuilder sBuffer) {
		sBuffer.append("agents:\r\n");
		int acount = LicenseChecker.agentGroup1.size();
		for(int a=0;a<acount;a++) {
			AgentLink agent = LicenseChecker.agentGroup1.get(a);
			appendField(agent.agentName, sBuffer);
			appendField(agent.host, sBuffer);
			appendField(agent.port, sBuffer);
			sBuffer.append("\r\n");
		}
		sBuffer.append("\r\n");
	}
	/**
	 * StringTokenizer drops empty tokens, so a null or empty value is written as a single space.
	 * Without it, every later field on the line would shift one place left when read back. The
	 * readers turn the space back with nullIfBlank or nonBlankOrEmpty.
	 */
	public void appendField(String str,StringBuilder sBuffer) {
		//分隔符
		if(str==null||str.length() ==0) {
			sBuffer.append(" ");
		}else {
			sBuffer.append(str);
		}
		sBuffer.append("`");
	}
	public void appendField(int i,StringBuilder sBuffer) {
		//分隔符
		sBuffer.append(i);
		sBuffer.append("`");
	}
	public void appendField(boolean boo,StringBuilder sBuffer) {
		//分隔符
		sBuffer.append(boo);
		sBuffer.append("`");
	}
	/**
	 * Field order must match readTaskSettings token for token. countB, countC and countD come after extraName,
	 * and the packed fields come last, so a reader can stop early on shorter lines.
	 */
	public void appendTaskSettings(TestConfig tsettings,StringBuilder sBuffer) {
		appendField(tsettings.isCaps, sBuffer);
		appendField(tsettings.modelType, sBuffer);
		appendField(tsettings.totalUsers, sBuffer);
		appendField(tsettings.caps, sBuffer);
		appendField(tsettings.limit, sBuffer);
		appendField(tsettings.keepTime, sBuffer);
		appendField(tsettings.step, sBuffer);
		appendField(tsettings.chooseType, sBuffer);
		appendField(tsettings.startIndex, sBuffer);
		appendField(tsettings.startDate, sBuffer);
		appendField(tsettings.startTime, sBuffer);
		appendField(tsettings.stopIndex, sBuffer);
		appendField(tsettings.stopUser, sBuffer);
		appendField(tsettings.stopPercent, sBuffer);
		appendField(tsettings.stopDate, sBuffer);
		appendField(tsettings.stopTime, sBuffer);
		appendField(tsettings.onlineIndex, sBuffer);
		appendField(tsettings.loopTimes, sBuffer);
		appendField(tsettings.extraCount, sBuffer);
		appendField(tsettings.extraName, sBuffer);
		appendField(tsettings.countB, sBuffer);
		appendField(tsettings.countC, sBuffer);
		appendField(tsettings.countD, sBuffer);
		// The two values share one field, joined by an underscore, when countA > 0; e.g. 3 and 2 give
		// "3_2". Otherwise only extraFlag is written and the reader leaves countA as it was.
		if(tsettings.countA>0){
			sBuffer.append(tsettings.extraFlag).append("_").append(tsettings.countA).append("`");
		}else{
			appendField(tsettings.extraFlag, sBuffer);
		}
		int pcount = tsettings.rows.size();
		StringBuilder tmpBuffer = new StringBuilder();
		for(int p=0;p<pcount;p++) {
			String[] p0 = tsettings.rows.get(p); 
			tmpBuffer.append(p0[0].trim()).append("`");
			if(p0[1]==null||p0[1].length()==0) {
				tmpBuffer.append(" `");
			}else {
				tmpBuffer.append(p0[1]).append("`");
			}
		}
		// The pair list is packed as Base64 of UTF-8 "key`value`" text so its backticks do not
		// split the outer line. The Base64 alphabet has no backtick, percent sign or comma. An
		// empty value becomes " " so keys and values stay paired, e.g. ["a", ""] gives "a` `".
		BASE64Encoder bEncoder = new BASE64Encoder();
		try {
			// Line breaks the encoder inserts are removed, so the value stays one token on one
			// line.
			appendField(bEncoder.encode(tmpBuffer.toString().getBytes("utf-8")).replaceAll("\r\n", ""), sBuffer);
		} catch (Exception e) {
			AnalysisLog.error(getVersionTag(),"",e);
		}
	}
	public void appendSettings(GroupSettings settings,StringBuilder sBuffer) {
		appendField(settings.index, sBuffer);
		appendField(settings.sourceName, sBuffer);
		appendField(settings.sourceTitle, sBuffer);
		appendField(settings.enabled, sBuffer);
		appendField(settings.visible, sBuffer);
		appendField(settings.host, sBuffer);
		appendField(settings.path, sBuffer);
		appendField(settings.secure, sBuffer);
		appendField(settings.active, sBuffer);
		appendField(settings.userName, sBuffer);
		appendField(settings.password, sBuffer);
		appendField(settings.remember, sBuffer);
		appendField(settings.useProxy, sBuffer);
		appendField(settings.charset, sBuffer);
		appendField(settings.strict, sBuffer);
		appendField(settings.contentType, sBuffer);
		appendField(settings.accept, sBuffer);
		appendField(settings.referer, sBuffer);
		appendField(settings.cookie, sBuffer);
		appendField(settings.timeout, sBuffer);
		appendField(settings.label, sBuffer);
		appendField(settings.note, sBuffer);
		appendField(settings.comment, sBuffer);
	}
	/**
	 * The line "tasks:N" carries the number of top-level tasks, which load() counts down per
	 * "task=" line. The walk is pre-order, so each top-level task line is followed by its own
	 * children's lines. The loader attaches every other non-empty line to the last task read.
	 */
	public void writeTasks(StringBuilder sBuffer) {
		sBuffer.append("tasks:");
		//有几个定时任务
		int taskCount = taskTree.root.getChildCount();
		sBuffer.append(taskCount);
		sBuffer.append("\r\n");
		if(taskCount>0) {
			SettingNode nextTask = (SettingNode)taskTree.root.getNextNode();
			while(nextTask!=null) {
				//如果是定时任务
				if(nextTask.data==null) {
					sBuffer.append("task=");
					appendField(nextTask.info.displayName, sBuffer);
					appendField(nextTask.info.enabled, sBuffer);
					appendField(nextTask.info.buildRowsString(), sBuffer);
					if(nextTask.info.enabled&&nextTask.stats!=null) {
						appendTaskSettings(nextTask.stats, sBuffer);
					}
					appendField(nextTask.info.visible, sBuffer);
					appendField(nextTask.info.description, sBuffer);
				}else {
					// A child line has five "%"-separated sections: agent index, info, media
					// pairs, settings and task settings. An empty section is written as " ", so
					// parseTaskChild still gets five tokens.
					AgentLink agentInfo = nextTask.data;
					// The index is the agent's position in agentGroup1. writeAgents emits that list in
					// the same order and loadAgentLine re-adds it in file order, so agents must be
					// loaded before tasks. A child whose agent is not in the list gets an empty
					// line, which the loader skips.
					int index = LicenseChecker.agentGroup1.indexOf(agentInfo);
					if(index>=0) {
						sBuffer.append(index);
						sBuffer.append("%");
						if(nextTask.data.info==null||nextTask.data.info.length() ==0) {
							sBuffer.append(" %");
						}else {
							sBuffer.append(nextTask.data.info).append("%");
						}
						if(ControlToolBar.sourceIpMode>0&&nextTask.data.entryCount>0){
							for(int r=0;r<nextTask.data.entryCount;r++){
								String[] str0 = nextTask.data.entries.get(r);  
								if(str0!=null){
									sBuffer.append(str0[0]).append("-");
									sBuffer.append(str0[1]).append("`");
								}
							}
						}else{
							sBuffer.append(" ");
						}
						sBuffer.append("%");
						if(nextTask.group!=null) {
							appendSettings(nextTask.group,sBuffer);
						}else {
							sBuffer.append(" ");
						}
						sBuffer.append("%");
						// Child-level task settings are written only when the parent's enabled is
						// false. The top-level line writes them only when it is true.
						if(((SettingNode)nextTask.getParent()).info.enabled==false &&								
								nextTask.stats!=null) {
							appendTaskSettings(nextTask.stats,sBuffer);
						}else {
							sBuffer.append(" ");
						}
					}
				}
				sBuffer.append("\r\n");
				nextTask = (SettingNode)nextTask.getNextNode();
			}
		}
		sBuffer.append("\r\n");
	}
	public void writeMonitors(StringBuilder sBuffer) {
		sBuffer.append("monitors:\r\n");
		Vector<MonitorHostNode> tmp = LicenseChecker.currentShell.monitorList.listItems;
		// With nothing to write, the section is only its header. The loader tolerates the missing
		// blank line because it looks only for the next header.
		if(tmp==null||tmp.size()==0) return;
		int count = tmp.size();
		for(int t=0;t<count;t++){
			MonitorHostNode tmp0 = tmp.get(t);
			sBuffer.append("monitor=");
			sBuffer.append(tmp0.connection.agentName);
			sBuffer.append(",");
			sBuffer.append(tmp0.connection.host);
			sBuffer.append(",");
			sBuffer.append(tmp0.connection.port);
			if(tmp0.connection.relayHost!=null&&tmp0.connection.relayHost.length()>0&&
					tmp0.connection.relayToken!=null&&tmp0.connection.relayToken.length()>0) {
				// When both values are set they are joined to the third field with backticks, relayToken
				// as Base64 of the platform-default bytes. This keeps the comma-separated field
				// count, and loadMonitor splits them off again.
				sBuffer.append("`").append(tmp0.connection.relayHost).append("`").append(new BASE64Encoder().encode(tmp0.connection.relayToken.getBytes()).replaceAll("\r\n", ""));				
			}
			sBuffer.append(",");
			sBuffer.append(tmp0.getUserObject());
			sBuffer.append("\r\n");			
			// Child lines follow their monitor line directly. The loader attaches each line not
			// starting with "monitor=" to the last monitor read.
			appendMonitorChildren(tmp0,sBuffer);
		}
		sBuffer.append("\r\n");
	}
	/**
	 * Field order must match loadMedia exactly; it is not declaration order (pathSet/query come before
	 * portSet/path, and name2 and name1 before count). Empty strings are written as " " so adjacent commas
	 * never collapse.
	 */
	public void writeMedias(StringBuilder sBuffer) {
		sBuffer.append("medias:\r\n");
		Vector<StatsNode> tmp = LicenseChecker.currentShell.monitorList.otherItems;
		if(tmp==null||tmp.size()==0) return;
		int count = tmp.size();
		for(int t=0;t<count;t++){
			StatsNode tmp0 = tmp.get(t);
			sBuffer.append("media=");
			sBuffer.append(tmp0.summary.agentName);
			sBuffer.append(",");
			sBuffer.append(tmp0.summary.host);
			sBuffer.append(",");
			sBuffer.append(tmp0.summary.port);
			sBuffer.append(",");
			sBuffer.append(tmp0.summary.info==null?" ":tmp0.summary.info);
			sBuffer.append(",");
			//name
			sBuffer.append(((String)tmp0.getUserObject()).
					replaceAll(",","`"));
			sBuffer.append(",");
			//status
			sBuffer.append(tmp0.options.mode);
			sBuffer.append(",");
			//cpustatus
			sBuffer.append(tmp0.options.modeSet);
			sBuffer.append(",");
			sBuffer.append(tmp0.options.hostName.length()==0?" ":tmp0.options.hostName);
			sBuffer.append(",");
			//urlstatus
			sBuffer.append(tmp0.options.hostSet);
			sBuffer.append(",");
			sBuffer.append(tmp0.options.port.length()==0?" ":tmp0.options.port);
			sBuffer.append(",");
			//jdbcstatus
			sBuffer.append(tmp0.options.pathSet);
			sBuffer.append(",");
			sBuffer.append(tmp0.options.query.length()==0?" ":tmp0.options.query);
			sBuffer.append(",");
			//fastjdbcstatus
			sBuffer.append(tmp0.options.portSet);
			sBuffer.append(",");
			sBuffer.append(tmp0.options.path.length()==0?" ":tmp0.options.path);
			sBuffer.append(",");
			//threads thstatus thvalue
			sBuffer.append(tmp0.options.querySet);
			sBuffer.append(",");
			sBuffer.append(tmp0.options.ref.length()==0?" ":tmp0.options.ref);
			sBuffer.append(",");
			sBuffer.append(tmp0.options.refSet);
			sBuffer.append(",");
			sBuffer.append(tmp0.options.timeout.length()==0?" ":tmp0.options.timeout);
			sBuffer.append(",");
			//scripts scstatus scvalue
			sBuffer.append(tmp0.options.retries);
			sBuffer.append(",");
			sBuffer.append(tmp0.options.retriesSet);
			sBuffer.append(",");
			sBuffer.append(tmp0.options.level.length()==0?" ":tmp0.options.level);
			sBuffer.append(",");
			//pools ptstatus ptvalue lbstatus
			sBuffer.append(tmp0.options.levelSet);
			sBuffer.append(",");
			sBuffer.append(tmp0.options.tag.length()==0?" ":tmp0.options.tag);
			sBuffer.append(",");
			sBuffer.append(tmp0.options.tag2.length()==0?" ":tmp0.options.tag2);
			sBuffer.append(",");
			//bandwidth
			sBuffer.append(tmp0.options.name2.length()==0?" ":tmp0.options.name2);
			sBuffer.append(",");
			//maxheapmem
			sBuffer.append(tmp0.options.name1.length()==0?" ":tmp0.options.name1);
			sBuffer.append(",");
			//heaphmstatus
			sBuffer.append(tmp0.options.count);
			sBuffer.append(",");
			//PermGen
			sBuffer.append(tmp0.options.index1);
			sBuffer.append(",");
			//pgstatus
			sBuffer.append(tmp0.options.index2);
			sBuffer.append(",");
			//pgvalue
			sBuffer.append(tmp0.options.text4.length()==0?" ":tmp0.options.text4);
			sBuffer.append(",");
			//lowthreadhost
			sBuffer.append(tmp0.options.text3.length()==0?" ":tmp0.options.text3);
			sBuffer.append(",");
			//unique ip
			sBuffer.append(tmp0.options.text2.length()==0?" ":tmp0.options.text2);
			sBuffer.append(",");
			//unique ip status
			sBuffer.append(tmp0.options.flag);
			sBuffer.append("\r\n");
		}
		sBuffer.append("\r\n");
	}
	public void appendMonitorChildren(MonitorHostNode minfo,StringBuilder sBuffer) {
		//保存子版块信息
		if(minfo.getChildCount()==0) return;
		MonitorResourceNode minfoChild = (MonitorResourceNode)minfo.getChildAt(0);
		while(minfoChild!=null) {
			sBuffer.append(minfoChild.path);
			sBuffer.append(",");
			sBuffer.append(minfoChild.source.type);
			sBuffer.append(",");
			sBuffer.append(minfoChild.source.description);
			sBuffer.append(",");
			sBuffer.append(minfoChild.source.hostName);
			sBuffer.append(",");
			sBuffer.append(minfoChild.source.path);
			sBuffer.append(",");
			sBuffer.append(minfoChild.getUserObject());
			sBuffer.append("\r\n");
			minfoChild = (MonitorResourceNode)minfoChild.getNextSibling();
		}
	}
	/**
	 * A partial save writes only the monitor and media sections, the layout load(true) expects.
	 * saving is cleared at the end whether or not writing succeeded, since every exception is
	 * caught inside.
	 */
	public synchronized void save(boolean partial) {
		try {
			StringBuilder sBuffer = new StringBuilder(1000);
			if(!partial) {
				writeGlobal(sBuffer);
				//agents
				writeAgents(sBuffer);
				//任务清单
				writeTasks(sBuffer);				
			}
			//监控项目信息
			writeMonitors(sBuffer);
			//媒体信息
			writeMedias(sBuffer);
			if(!partial) {
				//filter and threshold
				RunThresholdStore.write(sBuffer);
			}
			try {
				//加密
				FileOutputStream fos = new FileOutputStream(filePath);
				// The UTF-8 bytes pass through encrypt with the same two arguments readFile passes to
				// decrypt. Both sides must change together, or saved files can no longer be read.
				fos.write(CryptoUtil.encrypt(sBuffer.toString().getBytes("utf-8"),new String(AnalysisLog.keyBytes), ByteFileUtil.salt));
				fos.flush();
				fos.close();
			} catch (IOException ex) {
				if(!partial) LicenseChecker.displayEnabled = true;
				AnalysisLog.error(getVersionTag(),"",ex);
			}
		} catch (Exception e) {
			AnalysisLog.error(getVersionTag(),"",e);
		}
		saving = false;
	}
	/**
	 * Precondition: str is non-null, as every token is. A blank token such as the " " from
	 * appendField comes back as null; any other string is returned untrimmed.
	 */
	public String nullIfBlank(String str) {
		if(str.trim().length()==0) {
			return null;
		}else {
			return str;
		}
	}
	/**
	 * Same blank test as nullIfBlank, but returns "" instead of null, for fields the media writer
	 * keeps as "" and writes as " ".
	 */
	public String nonBlankOrEmpty(String str,boolean flag) {
		if(str.trim().length()==0) {
			return "";
		}else {
			return str;
		}
	}

	/**
	 * Reads the single line written by writeGlobal. The whole line runs in one try, so a bad token
	 * stops parsing there, and values already assigned stay set.
	 */
	public void loadGlobalLine(String line) {		
		try{
			StringTokenizer st = new StringTokenizer(line,"`");
			LicenseChecker.currentShell.toolBar.setSourceIpMode(Integer.valueOf(st.nextToken()));
			LicenseChecker.currentShell.toolBar.setStatisticsLevel(Integer.valueOf(st.nextToken()));
			// The third field is parsed only to skip it and its value is dropped. It must still be
			// a number, or the rest of the line is lost.
			Integer.valueOf(st.nextToken());
			DnsSettingsDialog.dnsEnabled = Boolean.valueOf(st.nextToken());
			DnsSettingsDialog.dnsIp = nullIfBlank(st.nextToken());
			DnsSettingsDialog.dnsPort = nullIfBlank(st.nextToken());
			DnsSettingsDialog.useTcp = Boolean.valueOf(st.nextToken());
			DnsSettingsDialog.dnsTypeIndex = Integer.valueOf(st.nextToken());
			if(st.hasMoreElements()){
				String tmpStr = st.nextToken();
				if(tmpStr.startsWith("arEa:")){
					parseAreaFlag(tmpStr);
					if(st.hasMoreElements()){
						tmpStr = st.nextToken();
					}else{
						tmpStr = null;
					}
				}
				// A boolean here means the extended block written by writeGlobal follows. Any
				// other token is taken directly as CipherSuiteTable.version, the layout without that
				// block.
				if(tmpStr.equalsIgnoreCase("true")||
						tmpStr.equalsIgnoreCase("false")){
					MailSettingsDialog.enabled = Boolean.valueOf(tmpStr);
					MailSettingsDialog.recipients = nullIfBlank(st.nextToken());
					MailSettingsDialog.sender = nullIfBlank(st.nextToken());
					MailSettingsDialog.user = nullIfBlank(st.nextToken());
					MailSettingsDialog.password = nullIfBlank(st.nextToken());
					MailSettingsDialog.host = nullIfBlank(st.nextToken());
					if(MailSettingsDialog.host!=null&&MailSettingsDialog.host.endsWith("&1")){
						MailSettingsDialog.host = MailSettingsDialog.host.substring(0, MailSettingsDialog.host.length()-2);
						MailSettingsDialog.auth = true;
					}else{
						MailSettingsDialog.auth = false;
					}
					MailSettingsDialog.port = nullIfBlank(st.nextToken());
					CipherSuiteTable.version = Integer.valueOf(st.nextToken());
				}else{
					CipherSuiteTable.version = Integer.valueOf(tmpStr);
				}
			}
			if(st.hasMoreElements()) {
				KeystoreSettings.keystoreFile = nullIfBlank(st.nextToken());
				KeystoreSettings.keystoreAlias = nullIfBlank(st.nextToken());
				KeystoreSettings.storePassword = nullIfBlank(st.nextToken());
				KeystoreSettings.keyPassword = nullIfBlank(st.nextToken());
			}
			if(st.hasMoreElements()){
				CipherSuiteTable.initSuites();
				String tmpStr = st.nextToken();
				// Index/boolean pairs run until the "c" token or the end of the line. Each index
				// must be a valid position in CipherSuiteTable.suites.
				while(!tmpStr.equals("c")){
					int m = Integer.valueOf(tmpStr);
					CipherSuiteTable.suites.get(m).enabled = Boolean.valueOf(st.nextToken());						
					if(!st.hasMoreElements()){
						break;
					}
					tmpStr = st.nextToken();
				}
				while(st.hasMoreElements()){
					StringPair h0 = new StringPair();
					h0.key = st.nextToken();
					h0.value = st.nextToken();
					if(CertTableModel.certs==null){
						CertTableModel.certs = new ArrayList<>();
					}
					CertTableModel.certs.add(h0);
				}
			}
		}catch(Exception ex) {
			AnalysisLog.error(getVersionTag(),"",ex);
		}		
	}
	public void loadAgentLine(final String line) {
		StringTokenizer st = new StringTokenizer(line,"`");
		final AgentLink agent = new AgentLink();
		agent.agentName = st.nextToken();
		agent.host = nullIfBlank(st.nextToken());
		agent.port = nullIfBlank(st.nextToken());
		// The agent joins agentGroup1 at once, so its index matches file order before tasks are parsed.
		// The reconnect(false) call runs on its own thread.
		LicenseChecker.agentGroup1.add(agent);
		new Thread(){
			public void run() {
				agent.reconnect(false);
				// parseTaskChild fills taskMap and inserts the node under the same lock. This thread
				// therefore sees either no entry yet, which is skipped, or a fully inserted node.
				synchronized(lock) {
					SettingNode atask = LicenseChecker.taskMap.get(agent.agentName);
					if(atask!=null){
						try {
							taskTree.model.reload(atask);
							if(!Resources.isWindows){
								taskTree.updateUI();
							}
						} catch (Exception e) {
						}
					}
				}
			}
		}.start();
	}
	/**
	 * Reads what appendTaskSettings writes, in the same order. The trailing groups are optional:
	 * if tokens run out after extraName or after the underscore field, the remaining values keep what
	 * they had.
	 */
	public void readTaskSettings(TestConfig patSettings,StringTokenizer st) {
		patSettings.isCaps = Integer.valueOf(st.nextToken());
		patSettings.modelType = Integer.valueOf(st.nextToken());
		patSettings.totalUsers = nullIfBlank(st.nextToken());
		patSettings.caps = nullIfBlank(st.nextToken());
		patSettings.limit = nullIfBlank(st.nextToken());
		patSettings.keepTime = nullIfBlank(st.nextToken());
		patSettings.step = nullIfBlank(st.nextToken());
		patSettings.chooseType = Integer.valueOf(st.nextToken());
		patSettings.startIndex = Integer.valueOf(st.nextToken());
		patSettings.startDate = nullIfBlank(st.nextToken());
		patSettings.startTime = nullIfBlank(st.nextToken());
		patSettings.stopIndex = Integer.valueOf(st.nextToken());
		patSettings.stopUser = nullIfBlank(st.nextToken());
		patSettings.stopPercent = nullIfBlank(st.nextToken());
		patSettings.stopDate = nullIfBlank(st.nextToken());
		patSettings.stopTime = nullIfBlank(st.nextToken());
		patSettings.onlineIndex = Integer.valueOf(st.nextToken());
		patSettings.loopTimes = nullIfBlank(st.nextToken());
		patSettings.extraCount = Integer.valueOf(st.nextToken());
		patSettings.extraName = nullIfBlank(st.nextToken());
		if(st.hasMoreTokens()) {
			try {
				patSettings.countB = Integer.valueOf(st.nextToken());
				patSettings.countC = Integer.valueOf(st.nextToken());
				patSettings.countD = Integer.valueOf(st.nextToken());
			}catch(Exception e) {
				AnalysisLog.error(getVersionTag(),"",e);
			}			
		}
		if(st.hasMoreTokens()){
			String tmpStr = st.nextToken();
			StringTokenizer st2 = new StringTokenizer(tmpStr,"_");
			patSettings.extraFlag = Integer.valueOf(st2.nextToken());
			if(st2.hasMoreTokens()){
				patSettings.countA = Integer.valueOf(st2.nextToken());
			}
			if(!st.hasMoreTokens()) return;
			//Base64编码的参数对列表
			try{
				tmpStr = st.nextToken();
				// A token of two characters or fewer, such as the " " written for an empty list,
				// is treated as no list. The existing list is cleared only when a real one is
				// found.
				if(tmpStr.length()>2){
					BASE64Decoder decoder = new BASE64Decoder ();
					byte[] bfile = decoder.decodeBuffer (tmpStr);
					tmpStr = new String(bfile,"utf-8");
					st2 = new StringTokenizer(tmpStr,"`");
					patSettings.rows.clear();
					while(st2.hasMoreTokens()){
						String[] p = new String[2];
						// Both parts are trimmed, so the " " written for an empty value comes back
						// as "".
						p[0] = st2.nextToken().trim();
						p[1] = st2.nextToken().trim();
						patSettings.rows.add(p);
					}
				}
			}catch(Exception e){
				AnalysisLog.error(getVersionTag(),"",e);
			}
		}
	}

	public SettingNode loadTask(String task) {
		StringTokenizer st = new StringTokenizer(task,"`");
		// The first token is "task=" plus the name; substring(5) drops the five-character prefix.
		String asktName = st.nextToken().substring(5);
		SettingNode atask = new SettingNode(asktName);
		// The node is inserted before its fields are read. An exception below propagates to load()
		// and ends the whole load.
		taskTree.model.insertNodeInto(atask, taskTree.root, taskTree.root.getChildCount());
		atask.info = new ProjectData();
		atask.info.displayName = asktName;
		atask.info.enabled = Boolean.valueOf(st.nextToken());
		String aday = nullIfBlank(st.nextToken());
		// A schedule containing "@" uses the current form. Otherwise it is the older ";"-separated
		// form, turned into one rows entry.
		if(aday.contains("@")) {
			//新式定时
			atask.info.parseRows(aday);
		}else{
			//兼容旧式
			StringTokenizer stm = new StringTokenizer(aday,";");
			if(stm.hasMoreTokens()) {
				atask.info.loadFile(stm.nextToken(),false);
			}
			CounterSpec newMediauri = 
				new CounterSpec();
			newMediauri.name = atask.info.filePath;
			newMediauri.interval = "100";
			if(stm.hasMoreTokens()) {
				atask.info.currentName = stm.nextToken();
				newMediauri.unit = atask.info.currentName;
			}		
			//加入列表
			atask.info.rows.add(newMediauri);
			WebDetailDialog.savedSaveIndex = 2;
		}
		//定时任务自定义参数
		// writeTasks writes them only for an enabled task with settings; visible and description
		// always follow, so more than those two tokens means the settings are there.
		if(st.countTokens()>2) {
			atask.stats = new TestConfig();
			readTaskSettings(atask.stats,st);
		}
		if(st.hasMoreElements()) {
			try{
				atask.info.visible = Boolean.valueOf(st.nextToken());
			}catch(Exception e){
			}
		}
		if(st.hasMoreElements()) {
			try{
				atask.info.description = st.nextToken();
			}catch(Exception e){
			}
		}
		return atask;
	}
	public void parseTaskMedia(SettingNode atask,String medias) {
		// A blank section, the " " placeholder, leaves entries untouched.
		if(medias.trim().length()==0) return;
		atask.data.entries = new ArrayList<>();
		TaskBodyParser.parseRanges(medias, atask.data.entries);
		atask.data.entryCount = atask.data.entries.size();
		atask.data.updateTotal();
	}
	public void parseMediaSettings(GroupSettings mediaSettings,String medias) {
		StringTokenizer st = new StringTokenizer(medias,"`");
		mediaSettings.index = Integer.valueOf(st.nextToken());
		mediaSettings.sourceName = nullIfBlank(st.nextToken());
		mediaSettings.sourceTitle = nullIfBlank(st.nextToken());
		mediaSettings.enabled = Boolean.valueOf(st.nextToken());
		mediaSettings.visible = Boolean.valueOf(st.nextToken());
		mediaSettings.host = nullIfBlank(st.nextToken());
		mediaSettings.path = nullIfBlank(st.nextToken());
		mediaSettings.secure = Boolean.valueOf(st.nextToken());
		mediaSettings.active = Boolean.valueOf(st.nextToken());
		mediaSettings.userName = nullIfBlank(st.nextToken());
		mediaSettings.password = nullIfBlank(st.nextToken());
		mediaSettings.remember = Boolean.valueOf(st.nextToken());
		String tmpStr = nullIfBlank(st.nextToken());
		if(tmpStr!=null){
			try{
				mediaSettings.useProxy = Boolean.valueOf(tmpStr);
			}catch(Exception e){}
		}
		mediaSettings.charset = nullIfBlank(st.nextToken());
		mediaSettings.strict = Boolean.valueOf(st.nextToken());
		mediaSettings.contentType = nullIfBlank(st.nextToken());
		mediaSettings.accept = nullIfBlank(st.nextToken());
		mediaSettings.referer = nullIfBlank(st.nextToken());
		mediaSettings.cookie = nullIfBlank(st.nextToken());
		mediaSettings.timeout = Integer.valueOf(st.nextToken());
		mediaSettings.label = nullIfBlank(st.nextToken());
		try{
			mediaSettings.note = nullIfBlank(st.nextToken());
			mediaSettings.comment = nullIfBlank(st.nextToken());
		}catch(Exception e){
		}
	}
	public void parseTaskChild(String achild,SettingNode atask) {
		StringTokenizer st = new StringTokenizer(achild,"%");
		SettingNode taskChild = null;
		// The index refers to the agent list rebuilt by loadAgentLine from the same file.
		int agentIndex = Integer.valueOf(st.nextToken());
        AgentLink agent = LicenseChecker.agentGroup1.get(agentIndex);
        if(agent!=null){
            agent.stopped = true;
        	synchronized(lock){
                taskChild = new SettingNode(agent);  
                LicenseChecker.taskMap.put(
                        agent.agentName,taskChild);
        		taskTree.model.insertNodeInto(
        				taskChild, atask, atask.getChildCount());  
        	}
        }
		taskChild.data.info = nullIfBlank(st.nextToken());
		parseTaskMedia(taskChild,st.nextToken());
		//有没有监控配置
		String tmpStr = nullIfBlank(st.nextToken());
		if(tmpStr!=null) {
			taskChild.group = new GroupSettings();
			parseMediaSettings(taskChild.group,tmpStr);
		}
		//有没有定时配置
		tmpStr = nullIfBlank(st.nextToken());
		if(tmpStr!=null) {
			taskChild.stats = new TestConfig();
			StringTokenizer st2 = new StringTokenizer(tmpStr,"`");
			readTaskSettings(taskChild.stats,st2);
		}
	}
	
	public AgentLink copyAgent(AgentLink agent) {
		AgentLink addedAgent = 
			new AgentLink();
		addedAgent.agentName = agent.agentName;
		addedAgent.host = agent.host;
		addedAgent.port = agent.port;
		return addedAgent;
	}
	public MonitorHostNode loadMonitor(String amonitor) {
		AgentLink actrlarg = null;
		StringTokenizer st = new StringTokenizer(amonitor,",");
		AgentLink agent = new AgentLink();
		// "monitor=" is eight characters, so substring(8) leaves the first field.
		agent.agentName = st.nextToken().substring(8);
		agent.host = nullIfBlank(st.nextToken());
		agent.port = nullIfBlank(st.nextToken());
		if(agent.port.contains("`")) {
			try {
				StringTokenizer st2 = new StringTokenizer(agent.port,"`");
				agent.port = st2.nextToken();
				agent.relayHost = st2.nextToken();
				agent.relayToken = 
					new String(new BASE64Decoder().decodeBuffer(st2.nextToken()));
			}catch(Exception e) {}
		}
		// Agents starting with "jvm", "iis" or the localized "networkRes" text are stored as
		// AgentLink copies in separate lists. Only other agents start the background thread
		// below.
		if(agent.agentName.startsWith("jvm")) {
			actrlarg = copyAgent(agent);
			LicenseChecker.agentGroup3.add(actrlarg);
		}else if(agent.agentName.startsWith("iis")) {
			actrlarg = copyAgent(agent);
			LicenseChecker.agentGroup5.add(actrlarg);
		}else if(agent.agentName.startsWith(Resources.bundle.getString(
			"networkRes"))) {
			actrlarg = copyAgent(agent);
			LicenseChecker.agentGroup4.add(actrlarg);
		}else {
			LicenseChecker.agentGroup2.add(agent);
		}
		MonitorHostNode amaster = 
			new MonitorHostNode(nullIfBlank(st.nextToken()),
			LicenseChecker.currentShell.monitorList);
		if(actrlarg!=null) {			
			amaster.connection = actrlarg;
			LicenseChecker.currentShell.monitorList.addItem(amaster,true);
			LicenseChecker.currentShell.monitorList.treeModel.reload(amaster);
		}else {
			amaster.connection = agent;
			LicenseChecker.currentShell.monitorList.addItem(amaster,true);
			final AgentLink actrl = agent;
			final MonitorHostNode aactrl = amaster;
			new Thread(){
				public void run(){
					actrl.reconnect(false);
					try{
						synchronized(LicenseChecker.currentShell.monitorList){
							LicenseChecker.currentShell.monitorList.treeModel.reload(aactrl);
						}
					}catch(Exception ex){}
					aactrl.startPolling();
				}
			}.start();
		}
		return amaster;
	}
	public void loadMonitorChild(String achild,MonitorHostNode aparent) {
		StringTokenizer st = new StringTokenizer(achild,",");
		String ckey = st.nextToken();		
		MonitorTarget achoseNode = 
			new MonitorTarget();
		achoseNode.type = Integer.valueOf(st.nextToken());
		achoseNode.description = st.nextToken();
		achoseNode.hostName = st.nextToken();
		achoseNode.path = st.nextToken();
		String akey = st.nextToken();
		MonitorResourceNode node = 
			new MonitorResourceNode(akey,achoseNode,ckey);
		LicenseChecker.currentShell.monitorList.treeModel.insertNodeInto(
			node,aparent,aparent.getChildCount());
		aparent.nodesById.put(
			node.id,node);
	}
	public void loadMedia(String amedia) {
		StringTokenizer st = new StringTokenizer(amedia,",");
		AgentLink agent = new AgentLink();
		// "media=" is six characters, so substring(6) leaves the first field.
		agent.agentName = st.nextToken().substring(6);
		agent.host = nullIfBlank(st.nextToken());
		agent.port = nullIfBlank(st.nextToken());
		agent.info = nullIfBlank(st.nextToken());
		LicenseChecker.agentGroup6.add(agent);
		final StatsNode amedia0 = 
			new StatsNode(nullIfBlank(
				st.nextToken().replaceAll("`", ",")),
				LicenseChecker.currentShell.monitorList);
		amedia0.summary = agent;
		LicenseChecker.currentShell.monitorList.addSummary(amedia0,true);
		String tmpStr = st.nextToken();
		//seStatus
		try{
			// Older files hold a boolean here: "true" maps to 2, anything else to 0.
			amedia0.options.mode = Integer.valueOf(tmpStr);
		}catch(Exception e){
			if(tmpStr.equals("true")) {
				amedia0.options.mode = 2;				
			}else {
				amedia0.options.mode = 0;				
			}
		}
		//cpustatus
		amedia0.options.modeSet = Boolean.valueOf(st.nextToken());
		amedia0.options.hostName = nonBlankOrEmpty(st.nextToken(), true);
		//urlstatus
		amedia0.options.hostSet = Boolean.valueOf(st.nextToken());
		amedia0.options.port = nonBlankOrEmpty(st.nextToken(), true);
		//jdbcstatus
		amedia0.options.pathSet = Boolean.valueOf(st.nextToken());
		amedia0.options.query = nonBlankOrEmpty(st.nextToken(), true);
		//fastjdbcstatus
		amedia0.options.portSet = Boolean.valueOf(st.nextToken());
		amedia0.options.path = nonBlankOrEmpty(st.nextToken(), true);
		//threads
		amedia0.options.querySet = Boolean.valueOf(st.nextToken());
		amedia0.options.ref = nonBlankOrEmpty(st.nextToken(), true);
		amedia0.options.refSet = Boolean.valueOf(st.nextToken());
		amedia0.options.timeout = nonBlankOrEmpty(st.nextToken(), true);
		//scripts scstatus scvalue
		amedia0.options.retries = Integer.valueOf(st.nextToken());
		amedia0.options.retriesSet = Boolean.valueOf(st.nextToken());
		amedia0.options.level = nonBlankOrEmpty(st.nextToken(), true);
		//pools
		amedia0.options.levelSet = Boolean.valueOf(st.nextToken());
		amedia0.options.tag = nonBlankOrEmpty(st.nextToken(), true);
		amedia0.options.tag2 = nonBlankOrEmpty(st.nextToken(), true);
		//bandwidth
		amedia0.options.name2 = nonBlankOrEmpty(st.nextToken(), true);
		//maxheapmem
		amedia0.options.name1 = nonBlankOrEmpty(st.nextToken(), true);
		//heaphmstatus
		tmpStr = st.nextToken();
		try{
			// The older boolean maps the other way here: "true" gives 0, anything else gives 2.
			amedia0.options.count = Integer.valueOf(tmpStr);
		}catch(Exception e){
			if(tmpStr.equals("true")) {
				amedia0.options.count = 0;				
			}else {
				amedia0.options.count = 2;				
			}
		}
		//PermGen
		amedia0.options.index1 = Integer.valueOf(st.nextToken());
		//pgstatus
		amedia0.options.index2 = Integer.valueOf(st.nextToken());
		//pgvalue
		amedia0.options.text4 = nonBlankOrEmpty(st.nextToken(), true);
		//LowestThreadHost
		amedia0.options.text3 = nonBlankOrEmpty(st.nextToken(), true);
		//UniqueIP
		amedia0.options.text2 = nonBlankOrEmpty(st.nextToken(), true);
		//UniqueIPStatus
		amedia0.options.flag = Boolean.valueOf(st.nextToken());
		new Thread(){
			public void run() {
				agent.reconnect(false);
				try{
					synchronized(LicenseChecker.currentShell.monitorList){
						LicenseChecker.currentShell.monitorList.treeModel.reload(amedia0);
					}
				}catch(Exception ex){}
			}
		}.start();
	}


	public String readFile() {
		try {
			FileInputStream finfo = new FileInputStream(new File(filePath));
			// available() is taken as the whole file size. Any failure returns null, which load()
			// treats as nothing to load.
			byte[] fb = new byte[finfo.available()];
			finfo.read(fb);
			finfo.close();		
			return new String(CryptoUtil.decrypt(fb,new String(
				AnalysisLog.keyBytes), ByteFileUtil.salt),"utf-8");
		}catch(Exception e) {
			AnalysisLog.error(getVersionTag(),"",e);
			return null;
		}
	}
	/**
	 * Sections are read strictly in the order save writes them: global, agents, tasks, monitors,
	 * medias, then the remaining lines. Each loop consumes the header that ends it, so a missing
	 * header makes that loop swallow the rest of the file. Any exception ends the whole load.
	 */
	public synchronized void load(boolean partial) {
		try {
			String strRead = readFile();
			if(strRead==null) return;
			BufferedReader tmpReader = new BufferedReader (
					new StringReader(strRead)); 
			String tmpStr = "";
			if(!partial) {
				while((tmpStr = tmpReader.readLine())!=null) {
					if(tmpStr.startsWith("global:")) {
						break;
					}
				}
				//global
				while((tmpStr = tmpReader.readLine())!=null) {
					if(tmpStr.startsWith("agents:")) {
						break;
					}
					if(tmpStr.length()>0) {
						loadGlobalLine(tmpStr);
					}
				}
				//agent
				while((tmpStr = tmpReader.readLine())!=null) {
					if(tmpStr.startsWith("tasks:")) {
						//task数量
						remainingTasks = Integer.valueOf(tmpStr.substring(6));
						break;
					}
					if(tmpStr.length()>0) {
						loadAgentLine(tmpStr);
					}
				}
				//task
				SettingNode atask = null;
				while((tmpStr = tmpReader.readLine())!=null) {
					if(tmpStr.startsWith("task=")) {
						remainingTasks--;
						atask = loadTask(tmpStr);
						continue;
					}
					if(tmpStr.startsWith("monitors:")) {			
						break;
					}
					if(tmpStr.length()>0) {
						parseTaskChild(tmpStr,atask);
					}
				}
			}else {
				//partial
				tmpReader.readLine();
			}
			//monitor
			//父项目
			MonitorHostNode aparent = null;
			while((tmpStr = tmpReader.readLine())!=null) {
				if(tmpStr.startsWith("monitor=")) {
					aparent = loadMonitor(tmpStr);
					continue;
				}
				if(tmpStr.startsWith("medias:")) {		
					break;
				}					
				if(tmpStr.length()>0) {
					loadMonitorChild(tmpStr,aparent);
				}
			}
			//media
			while((tmpStr = tmpReader.readLine())!=null) {
				if(tmpStr.startsWith("media=")) {
					loadMedia(tmpStr);
					continue;
				}
				if(tmpStr.startsWith("threshold:")) {		
					break;
				}			
			}
			if(!partial) {
				while((tmpStr = tmpReader.readLine())!=null) {
					if(tmpStr.length()>0) {
						RunThresholdStore.read(tmpStr,
								LicenseChecker.currentShell.monitorList);
					}
				}
				if(taskTree.root.getChildCount()>0){
					taskTree.updateUI();
					taskTree.expandAll(
						new TreePath(taskTree.root));
					if(Resources.isWindows){
						taskTree.setSelectionRow(0);
					}else{
						taskTree.setSelectionPath(
								new TreePath(taskTree.root).pathByAddingChild(
										taskTree.root.getChildAt(0)));
					}
					LicenseChecker.refreshEnabled = true;
					if(LicenseChecker.currentShell.mainTabs.getSelectedIndex()==1){
				    	LicenseChecker.currentShell.updateControlTable();
				    }
					LicenseChecker.currentShell.monitorList.update(true);
				}
			}else {
				LicenseChecker.currentShell.monitorList.update(true);
			}
			tmpReader.close();
		}catch(Exception ex) {
			AnalysisLog.error(getVersionTag(),"",ex);
		}
	}
	public void appendAreaFlag(StringBuilder sBuffer){
		sBuffer.append(AreaTaskDialog.areaTaskChecked);
	}
	/**
	 * Takes a token such as "arEa:true". With "arEa:" alone the second nextToken throws and is
	 * swallowed, keeping the current value.
	 */
	public void parseAreaFlag(String areaflag){
		StringTokenizer st11 = new StringTokenizer(areaflag,":");
		st11.nextToken();
		try {
			AreaTaskDialog.areaTaskChecked = Boolean.valueOf(st11.nextToken());
		} catch (Exception e) {				
		}
	}

	/**
	 * Tag attached to every exception this class logs.
	 */
	public String getVersionTag(){
		return "PET364";
	}
}
