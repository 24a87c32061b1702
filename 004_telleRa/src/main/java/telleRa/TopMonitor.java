/*
 * Collects host metrics by running top, ifconfig and iostat through SystemEnv.exec, parsing their
 * text and writing each requested value to SystemEnv.buffer as a two-byte header taken from the
 * entry followed by a four-byte value. initialStatistic must run first: it turns the request lines
 * into the static CPU, memory, swap, disk, network and process entries and builds the
 * grep-filtered top command. getMonitorValueAntToBuffer then runs each command only when entries
 * need it and hands the output to the analysis methods, which match lines to entries and encode
 * every value in the entry's list order. Network entries keep their previous counters, so their
 * rates are deltas between calls.
 */
package telleRa;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopMonitor {
  /**
   * Built by initialStatistic and run by getMonitorValueAntToBuffer; it stays null until
   * initialStatistic has been called.
   */
  public static String topCommand = null;
  //0,CPU 1,磁盘 2,内存 3,Swap 4,网卡 5,进程
  static MonitorData cpuItem,memItem,swapItem = null;
  public static MonitorData diskItem = null;
  /**
   * Entries matched against output by name or pid; each list is cleared and refilled on every
   * initialStatistic call.
   */
  static ArrayList<MonitorData> diskItems = new ArrayList<MonitorData>();
  static ArrayList<MonitorData> processItems = new ArrayList<MonitorData>();
  static ArrayList<MonitorData> netItems = new ArrayList<MonitorData>();
  /**
   * Matches runs of digits; analysisNet assigns counters by the order in which these runs appear
   * on a line, so each digit run counts as a separate number.
   */
  public static Pattern numberPattern = Pattern.compile("\\d+");

  /**
   * Reads one request per line, each shaped like "5,73091@19171,19181,": a category digit, a
   * comma, a name, '@', then the rest, which createItem receives along with the '@' position. It
   * returns true after logging the built top command. On any exception it falls back to an
   * unfiltered "top -b -n 1" and returns false, for example when a line has no '@' and
   * substring(2, -1) throws.
   */
  public static boolean initialStatistic(String pidData,StatisticThread toCalculate){
    // Resetting first keeps a repeated call from piling new entries onto those of the previous
    // request.
    cpuItem = null;memItem = null;swapItem = null;diskItem = null;
    diskItems.clear();processItems.clear();netItems.clear();
    try {
    	StringBuilder sb = new StringBuilder();
    	// Each "\|" is a grep alternation; process lines append their name with a trailing space.
    	// For the sample in main, the result is top -b -n 1 | grep 'Cpu\|Mem\| Mem \|Swap\| Swap
    	// \|73091 \|9655 '.
    	sb.append("top -b -n 1 | grep 'Cpu\\|Mem\\| Mem \\|Swap\\| Swap ");
      StringTokenizer tokens = new StringTokenizer(pidData,"\r\n");
      while(tokens.hasMoreElements()){
        String token = tokens.nextToken();
        if(token.startsWith("0")){
          int idx = token.indexOf("@");
          String item = token.substring(2, idx);
          if(item.equals("Total")) item = "0";
          cpuItem = toCalculate.createItem(token, null, idx);
        }else if(token.startsWith("1,Total")){
          toCalculate.createItem(token, null, 7);
        }else if(token.startsWith("1")){
          int idx = token.indexOf("@");
          String item = token.substring(2, idx);
          DiskInfo netItem = new DiskInfo(item,null);
          diskItems.add(toCalculate.createItem(token, netItem, idx));
        }else if(token.startsWith("2")){
          memItem = toCalculate.createItem(token, null, 7);
        }else if(token.startsWith("3")){
          swapItem = toCalculate.createItem(token, null, 7);
        }else if(token.startsWith("4")){
          int idx = token.indexOf("@");
          String item = token.substring(2, idx);
          NetworkInfo netItem = new NetworkInfo(item,null);
          netItems.add(toCalculate.createItem(token, netItem, idx));
        }else if(token.startsWith("5")){
          int idx = token.indexOf("@");
          String item = token.substring(2, idx);
          // 单引号转义, 防止进入shell命令
          sb.append("\\|").append(item.replace("'", "'\\''")).append(" ");
          ProcessInfo lastItem = new ProcessInfo(item);
          processItems.add(toCalculate.createItem(token, lastItem, idx));
        }else if(token.startsWith("6")){
          int idx = token.indexOf("@");
          // Category 6 hands createItem the name string itself rather than an info object.
          diskItem = toCalculate.createItem(token, token.substring(2, idx),idx);
        }
      }
      // Closes the single-quoted grep pattern opened in the first append.
      sb.append("'");
      topCommand = sb.toString();
      LogHelper.logger.info(topCommand);
    	return true;
    } catch (Exception e) {
      LogHelper.logError(getLogName(), "void initialStatistic():", e);
      topCommand = "top -b -n 1";
    	return false;
    }
  }

  /**
   * Any exception is logged, and the commands after the failing step are skipped for this call, so
   * only the values already written reach the buffer.
   */
  public static void getMonitorValueAntToBuffer(HashMap<String, MonitorData> map) {
	  try {
    	String cmdResult;
      if(netItems.size()>0){
    	  cmdResult = SystemEnv.exec("ifconfig");
			  if (cmdResult != null && cmdResult.length() > 0) {
				  analysisNet(cmdResult);
			  }
      }
      if(diskItems.size()>0){
        StringBuilder sb = new StringBuilder();
        // Device paths are joined into one grep alternation; the paths sda and sdb give iostat -xk
        // | grep 'sda\|sdb'.
        sb.append("iostat -xk | grep '");
        for(int ix=0;ix<diskItems.size();ix++){
        	if(ix>0) sb.append("\\|");
        	// 单引号转义, 防止进入shell命令
        	sb.append(String.valueOf(((DiskInfo)diskItems.get(ix).other).path).replace("'", "'\\''"));
        }
        sb.append("'");
        cmdResult = SystemEnv.exec(sb.toString());
  			if (cmdResult != null && cmdResult.length() > 0) {
  				analysisIostat(cmdResult);
  			}
      }
      // top runs only when at least one CPU, memory, swap or process entry exists.
      if(cpuItem==null&&memItem==null&&swapItem==null&&processItems.size()==0){
      }else{
	      	cmdResult = SystemEnv.exec(topCommand);
			  if (cmdResult != null && cmdResult.length() > 0) {
				  parseTopOutput(cmdResult);
			  }
      }
	  } catch (Exception e) {
	      LogHelper.logError(getLogName(), 
	          "void getMonitorValueAntToBuffer():", e);
	  }
  }
  
  /**
   * Routes each trimmed line by its prefix. A CPU, Mem or Swap line is handled only when the
   * matching entry exists; otherwise, like every other line, it falls to addProcess. That method
   * returns early unless the first token passes SystemInfo.pattern and matches a tracked pid.
   */
  public static void parseTopOutput(String cmdResult) throws Exception{
      StringTokenizer tokens = new StringTokenizer(cmdResult, "\n");
      while (tokens.hasMoreTokens()) {
        String line = tokens.nextToken().trim();
        if (cpuItem!=null && (line.startsWith("%Cpu")||(line.startsWith("Cpu")&&line.contains("%sy")))) {
          analysisCpu(line);
        } else if (memItem!=null && (line.indexOf("iB Mem")==1 || line.startsWith("Mem:"))) {
          analysisMem(memItem,line);
        } else if(swapItem!=null && (line.indexOf("iB Swap")==1 || line.startsWith("Swap:"))){
          analysisMem(swapItem,line);
        }else{
          addProcess(line);
        }
      }
  }
  
  /**
   * Walks ifconfig output in which each interface's block starts at column 0 and its detail lines
   * are indented. findItem holds the matched interface while its indented lines fill its counters,
   * and the block is written when the next header or the end of the text arrives. Both the "RX
   * bytes:N" colon layout and the "RX packets N bytes N" spaced layout are read, with either
   * English or Chinese labels.
   */
  public static void analysisNet(String cmdResult)  {
		try {
			MonitorData findItem = null;
	  		StringTokenizer tokens = new StringTokenizer(cmdResult, "\n");
			int idx;
	  		while (tokens.hasMoreTokens()) {
	  			String line = tokens.nextToken();
	  			if(line.charAt(0)=='\t'|| line.charAt(0)==' '){
	  				if(findItem!=null){
	  					line = line.trim();
	  					if(line.startsWith("RX ")||line.startsWith("接收")){
	  						idx = line.indexOf(":");
	  						if(idx>0){
	  		  					if(line.contains("bytes")||line.contains("字节")){
	  		  						// 同一行包含接收和发送的字节数
	  		  						int idx1 = line.indexOf(" ",idx+1);
	  		  						// The first colon gives the receive count; the next colon
	  		  						// after it gives the send count. For "RX bytes:1000 (1.0 KB)
	  		  						// TX bytes:2000 (2.0 KB)" that is receiveBytes 1000 and
	  		  						// sendBytes 2000.
	  		  						if(idx1>0){
	  			  						((NetworkInfo)findItem.other).counters.receiveBytes = parseLong(line.substring(idx+1,idx1).trim());
	  			  						idx = line.indexOf(":", idx1);
	  			  						idx1 = line.indexOf(" ", idx + 1);
	  					  				((NetworkInfo)findItem.other).counters.sendBytes = parseLong(line.substring(idx + 1, idx1).trim());
	  		  						}
	  		  					}else{
	  						  	// Colon layout without bytes, for example "RX packets:500 errors:1
	  						  	// dropped:2 overruns:0 frame:0": the first three numbers are
	  						  	// packets, errors and drops.
	  						  	Matcher m = numberPattern.matcher(line);
	  						  	int mi = 0;
	  							while(m.find()){
	  							  	if(mi==0){
	  		  							((NetworkInfo)findItem.other).counters.receivePackets = parseLong(m.group());
	  							  	}else if(mi==1){
	  		  							((NetworkInfo)findItem.other).counters.receiveError = parseLong(m.group());
	  							  	}else if(mi==2){
	  		  							((NetworkInfo)findItem.other).counters.receiveDrop = parseLong(m.group());
	  							  	}
	  							  	mi++;
	  						  	}
	  		  					}
	  						}else{
	  						  	// Spaced layout, which spreads values over two lines. "RX packets
	  						  	// 500  bytes 64000 (64.0 KB)" yields packets then bytes, and "RX
	  						  	// errors 1  dropped 2 overruns 0" yields errors then drops.
	  						  	Matcher m = numberPattern.matcher(line);
	  						  	int mi = 0;
	  						  	if(line.contains("bytes")||line.contains("字节")){
	  							while(m.find()){
	  							  	if(mi==0){
	  		  							((NetworkInfo)findItem.other).counters.receivePackets = parseLong(m.group());
	  							  	}else if(mi==1){
	  		  							((NetworkInfo)findItem.other).counters.receiveBytes = parseLong(m.group());
	  							  	}
	  							  	mi++;
	  							}
	  						  	}else{
	  							while(m.find()){
	  							  	if(mi==0){
	  		  							((NetworkInfo)findItem.other).counters.receiveError = parseLong(m.group());
	  							  	}else if(mi==1){
	  		  							((NetworkInfo)findItem.other).counters.receiveDrop = parseLong(m.group());
	  							  	}
	  							  	mi++;
	  						  	}
	  						  	}
	  						}
	  					}else if(line.startsWith("TX ")||line.startsWith("发送")){
	  						// Colon layout for sending: the first three numbers are packets,
	  						// errors and drops, in the same way as the RX line.
	  						idx = line.indexOf(":");
	  						if(idx>0){
	  						  	Matcher m = numberPattern.matcher(line);
	  						  	int mi = 0;
	  							while(m.find()){
	  							  	if(mi==0){
	  		  							((NetworkInfo)findItem.other).counters.sendPackets = parseLong(m.group());
	  							  	}else if(mi==1){
	  		  							((NetworkInfo)findItem.other).counters.sendError = parseLong(m.group());
	  							  	}else if(mi==2){
	  		  							((NetworkInfo)findItem.other).counters.sendDrop = parseLong(m.group());
	  							  	}
	  							  	mi++;
	  						  	}
	  						}else{
	  						  	Matcher m = numberPattern.matcher(line);
	  						  	int mi = 0;
	  						  	if(line.contains("bytes")||line.contains("字节")){
	  							while(m.find()){
	  							  	if(mi==0){
	  		  							((NetworkInfo)findItem.other).counters.sendPackets = parseLong(m.group());
	  							  	}else if(mi==1){
	  		  							((NetworkInfo)findItem.other).counters.sendBytes = parseLong(m.group());
	  							  	}
	  							  	mi++;
	  							}
	  						  	}else{
	  							while(m.find()){
	  							  	if(mi==0){
	  		  							((NetworkInfo)findItem.other).counters.sendError = parseLong(m.group());
	  							  	}else if(mi==1){
	  		  							((NetworkInfo)findItem.other).counters.sendDrop = parseLong(m.group());
	  							  	}
	  							  	mi++;
	  						  	}
	  						  	}
	  						}
	  					}
	  				}
	  				// Skips the header handling below so that findItem survives for the next
	  				// indented line of the same interface.
	  				continue;
	  			}else if(findItem!=null){
	  				// A new unindented line ends the current block, so its counters are written
	  				// before findItem is replaced.
	  				writeItem(findItem);
	  			}
	  			findItem = null;
				// The interface name ends at the first ':' or else at the first space, then it is
				// cut again at a space. "eth0      Link encap:Ethernet" first gives "eth0
				// Link encap", which is then cut to "eth0".
				idx = line.indexOf(":");
				if(idx<0)idx = line.indexOf(" ");
				if(idx>0){
					String item = line.substring(0,idx).trim();
					idx = item.indexOf(" ");
					if(idx>0){
						item = item.substring(0,idx);
					}
		  			for(int i=0;i<netItems.size();i++) {
		  				if(item.equalsIgnoreCase(((NetworkInfo)netItems.get(i).other).name)){
	  						findItem = netItems.get(i);
		  					break;
		  				}
		  			}
				}
	  		}
			// The last block has no header after it, so it is flushed here.
			if(findItem!=null) writeItem(findItem);
		}catch(Exception ex){
			LogHelper.logError(getLogName(), "void analysisNet():", ex);
		}
  }

	/**
	 * 接受iostat -x 读命令返回数据
	 * 
	 * @param str
	 */
	public static void analysisIostat(String str) throws Exception{
		//Device:         rrqm/s   wrqm/s     r/s     w/s    rkB/s    wkB/s avgrq-sz avgqu-sz   await  svctm  %util
		//xvdb              0.00     0.00    0.13    1.74     7.45    28.60    42.96     0.00    0.58   0.11   0.02
		//avg-cpu:  %user   %nice %system %iowait  %steal   %idle				57176
		//           0.88    0.00    0.19    0.15    0.00   98.78
			long rawReadIO = 0;
			long rawWriteIO = 0;
			long blkReadIO = 0;
			long blkWriteIO = 0;
			long upTime = 0;
			// Each line that grep let through starts with a device name, compared
			// case-insensitively with the disk paths. Values are then picked by column position in
			// the layout shown above. parseLong truncates decimals, so r/s 0.13 becomes 0 and
			// rkB/s 7.45 becomes 7.
			StringTokenizer tokens = new StringTokenizer(str, "\n");
			String line;
			while (tokens.hasMoreTokens()) {
				line = tokens.nextToken().trim();
				StringTokenizer linetokens = new StringTokenizer(line, " ");
		        String devName = linetokens.nextToken();
		        for(int i=0;i<diskItems.size();i++) {
		          if(devName.equalsIgnoreCase(((DiskInfo)diskItems.get(i).other).path)){
		            linetokens.nextToken();//rrqm/s
		            linetokens.nextToken();//wrqm/s
		            rawReadIO = parseLong(linetokens.nextToken());//r/s
		            rawWriteIO = parseLong(linetokens.nextToken());//w/s
		            blkReadIO = parseLong(linetokens.nextToken());//rkB/s
		            blkWriteIO = parseLong(linetokens.nextToken());//wkB/s
		            linetokens.nextToken();//avgrq-sz
		            upTime = parseLong(linetokens.nextToken());//avgqu-sz
		            MonitorData findItem = diskItems.get(i);
					// Codes 31 to 35 select the avgqu-sz, rkB/s, r/s, wkB/s and w/s values. Any
					// other code, or any exception while encoding, writes 0 so that every header
					// is still followed by four value bytes.
					byte[] data = new byte[4];
					for (int idx=0,len = findItem.values.size();idx<len;idx++) {
		    				int[] itemVal = (int[])findItem.values.get(idx);
						Bytes.putValue(itemVal[0], 2, data, 0);
						SystemEnv.buffer.write(data,0,2);
						try {
		    					if(itemVal[1]==31) {
									Bytes.putValue(upTime,4,data,0);
		    					}else if(itemVal[1]==32) {
									Bytes.putValue(blkReadIO,4,data,0);
		    					}else if(itemVal[1]==33) {
									Bytes.putValue(rawReadIO,4,data,0);
		    					}else if(itemVal[1]==34) {
									Bytes.putValue(blkWriteIO,4,data,0);
		    					}else if(itemVal[1]==35) {
									Bytes.putValue(rawWriteIO,4,data,0);
		    					}else {
									Bytes.putValue(0L,4,data,0);
		    					}
		    					
							} catch (Exception ex) {
								Bytes.putValue(0L,4,data,0);
							}
							SystemEnv.buffer.write(data);
					}
		            // Stops at the first matching entry, so a device listed twice is written only
		            // once per line.
		            break;
		          }
		        }
			}
	  }

	/**
	 * Writes each value of one interface as a per-second rate: the change from secondCounters,
	 * which is the previous sample, divided by SystemEnv.intervalSeconds, with byte counts also
	 * divided by SystemEnv.rateDivisor. With 1,000,000 then 1,600,000 bytes received, an interval
	 * of 60 and a divisor of 1024, code 91 divides 600000 by 61440.
	 */
	public static void writeItem(MonitorData findItem) throws Exception {
        NetworkInfo findNet = (NetworkInfo)findItem.other;
        if(LogHelper.logger.isInfoEnabled()){
        	LogHelper.logInfo("last",findNet.secondCounters.toString());
        	LogHelper.logInfo("current",findNet.counters.toString());
        }
		byte[] data = new byte[4];
		for (int idx=0,len = findItem.values.size();idx<len;idx++) {
				int[] itemVal = (int[])findItem.values.get(idx);
			Bytes.putValue(itemVal[0], 2, data, 0);
			SystemEnv.buffer.write(data,0,2);
			try {
					if(itemVal[1]==91) {
						Bytes.putValue(findNet.counters.receiveBytesDelta(findNet.secondCounters)/(SystemEnv.rateDivisor*SystemEnv.intervalSeconds),4,data,0);
					}else if(itemVal[1]==92) {
						Bytes.putValue(findNet.counters.receivePacketsDelta(findNet.secondCounters)/SystemEnv.intervalSeconds,4,data,0);
					}else if(itemVal[1]==93) {
						Bytes.putValue(findNet.counters.sendBytesDelta(findNet.secondCounters)/(SystemEnv.rateDivisor*SystemEnv.intervalSeconds),4,data,0);
					}else if(itemVal[1]==94) {
						Bytes.putValue(findNet.counters.sendPacketsDelta(findNet.secondCounters)/SystemEnv.intervalSeconds,4,data,0);
					}else if(itemVal[1]==95) {
						Bytes.putValue(findNet.counters.receiveDropDelta(findNet.secondCounters)/SystemEnv.intervalSeconds,4,data,0);
					}else if(itemVal[1]==96) {
						Bytes.putValue(findNet.counters.receiveErrorDelta(findNet.secondCounters)/SystemEnv.intervalSeconds,4,data,0);
					}else if(itemVal[1]==97) {
						Bytes.putValue(findNet.counters.sendDropDelta(findNet.secondCounters)/SystemEnv.intervalSeconds,4,data,0);
					}else if(itemVal[1]==98) {
						Bytes.putValue(findNet.counters.sendErrorDelta(findNet.secondCounters)/SystemEnv.intervalSeconds,4,data,0);
					}else {
						Bytes.putValue(0L,4,data,0);
					}
			
	    			} catch (Exception ex) {
	    				Bytes.putValue(0L,4,data,0);
	    			}
					SystemEnv.buffer.write(data);
		}
        // Saving the current counters makes the next call measure its change from this sample.
        findNet.secondCounters.copyFrom(findNet.counters);
      }
	
  /**
   * Sums the fields of a line like "%Cpu(s):  2.6 us,  1.0 sy, ..., 0.0 hi,  0.0 si". That line
   * gives code 11 round(3.6)=4, code 12 3, code 13 1 and code 14 0. Fields such as "2.6%us" also
   * parse, because parseFloat strips the '%'. A line without ':' writes nothing.
   */
  public static void analysisCpu(String line) throws Exception {
    StringTokenizer linetokens;
    int idx;
	byte[] data = new byte[4];
	idx = line.indexOf(":");
	if(idx>0){
		linetokens = new StringTokenizer((line.substring(idx+1).trim()),",");
		float us = 0.0F,sy = 0.0F,hi = 0.0F,si = 0.0F;
		String line1;
		while(linetokens.hasMoreTokens()){
			line1 = linetokens.nextToken().trim();
			if(line1.endsWith("us")) 
			  us = parseFloat(line1.substring(0, line1.length()-2).trim());
			else if(line1.endsWith("sy")) 
			  sy = parseFloat(line1.substring(0, line1.length()-2).trim());
			else if(line1.endsWith("hi")) 
			  hi = parseFloat(line1.substring(0, line1.length()-2).trim());
			else if(line1.endsWith("si")) 
			  si = parseFloat(line1.substring(0, line1.length()-2).trim());
		}
	    for(int i=0;i<cpuItem.values.size();i++) {
    		int[] itemVal = (int[])cpuItem.values.get(i);
    		Bytes.putValue(itemVal[0], 2, data, 0);
    		SystemEnv.buffer.write(data,0,2);
			try {
				if(itemVal[1]==11) {
					Bytes.putValue(Math.round(us+sy),4,data,0);
				}else if(itemVal[1]==12) {
					Bytes.putValue(Math.round(us),4,data,0);
				}else if(itemVal[1]==13) {
					Bytes.putValue(Math.round(sy),4,data,0);
				}else if(itemVal[1]==14) {
					Bytes.putValue(Math.round(hi+si),4,data,0);
				}else {
					Bytes.putValue(0L,4,data,0);
				}

			} catch (Exception ex) {
				Bytes.putValue(0L,4,data,0);
			}
			SystemEnv.buffer.write(data);
	   }
	}
  }

  /**
   * Scales each figure to KiB using the line's prefix: KiB or none gives 1, and MiB, GiB and TiB
   * give 1024, 1024² and 1024³. The sample in main, "KiB Mem : 65401056 total, 2279836 free,
   * 56820844 used, 6300376 buff/cache", gives used 63121220, so code 53 is 61642 and code 54 is
   * 97. The swap line's third field, "6649264 used.  7240748 avail Mem", reaches used through the
   * "used." branch.
   */
  public static void analysisMem(MonitorData findItem,String line) throws Exception {
    String line1;
    int idx;
    int unitK = 1;
    if(line.startsWith("MiB")) unitK = 1024;
    else if(line.startsWith("GiB")) unitK = 1024*1024;
    else if(line.startsWith("TiB")) unitK = 1024*1024*1024;
    
	byte[] data = new byte[4];
	StringTokenizer linetokens;

	idx = line.indexOf(":");
	long total = 0,used = 0, free = 0;
	if(idx>0){
		linetokens = new StringTokenizer((line.substring(idx+1).trim()),",");
		while(linetokens.hasMoreTokens()){
			line1 = linetokens.nextToken().trim().toLowerCase();
			if(line1.endsWith("total")){
				total = parseLong(line1.substring(0, line1.length()-5).trim())*unitK;
			}else if(line1.endsWith("used")){
				used += parseLong(line1.substring(0, line1.length()-4).trim())*unitK;
			}else if(line1.endsWith("free")){
				free = parseLong(line1.substring(0, line1.length()-4).trim())*unitK;
			}else if((idx = line1.indexOf("used."))>0){
				used += parseLong(line1.substring(0, idx).trim())*unitK;
			}else if(findItem!=swapItem&&(line1.contains("buff")||line1.contains("cache"))){
				idx = line1.indexOf(" ");
				if(idx>0 && !new File("noCache").exists() && !new File("nocache").exists()) used += parseLong(line1.substring(0, idx).trim())*unitK;
			}
		}
		if(LogHelper.logger.isInfoEnabled()) LogHelper.logInfo("Memory","total="+total+", used="+used+", free="+free);
	    for(int i=0,len=findItem.values.size();i<len;i++) {
			int[] itemVal = (int[])findItem.values.get(i);
			Bytes.putValue(itemVal[0], 2, data, 0);
			SystemEnv.buffer.write(data,0,2);
			try {
	
				// Amounts are divided by 1024 and rounded, and rates are percentages of total.
				// Code 52 for the sample gives round(2279836*100/65401056)=3.
				if(itemVal[1]==51 || itemVal[1]==65) {//空闲量
					Bytes.putValue(Math.round((free)/(1024.0)),4,data,0);
				}else if(itemVal[1]==52 || itemVal[1]==69) {//空闲率
					Bytes.putValue(Math.round((free)*100.0/total),4,data,0);
				}else if(itemVal[1]==53 || itemVal[1]==67) {
					Bytes.putValue(Math.round((used)/(1024.0)),4,data,0);
				}else if(itemVal[1]==54 || itemVal[1]==68) {
					Bytes.putValue(Math.round((used)*100.0/total),4,data,0);
				}else if(itemVal[1]==66) {
					Bytes.putValue(Math.round((total)/(1024.0)),4,data,0);
				}else {
					Bytes.putValue(0L,4,data,0);
				}
	
			} catch (Exception ex) {
				Bytes.putValue(0L,4,data,0);
			}
			SystemEnv.buffer.write(data);
	    }
	}
  }
	
  /**
   * Reads a top process line in its usual column order, PID USER PR NI VIRT RES SHR S %CPU, taking
   * VIRT as ki and %CPU as cpi. For "73091 elastic 20 0 49.8g 18.6g 214620 S 100.0 ...", ki is
   * 51380224, code 81 gives 50176 and codes 71 to 73 give 100. Lines whose pid matches no entry
   * write nothing.
   */
  public static void addProcess(String line_es) {
    StringTokenizer linetokens;
    try {
    	linetokens = new StringTokenizer(line_es," ");
	  	String pid = linetokens.nextToken().trim();
	  	if(!SystemInfo.pattern.matcher(pid).find()) return;
	  	long ipid = Long.valueOf(pid);
	  	MonitorData findItem = null;
	  	for(int i=0;i<processItems.size();i++) {
		  	if(((ProcessInfo)processItems.get(i).other).pid == ipid) {
				findItem = processItems.get(i);
				break;
		  	}
	  	}
	  	if(findItem==null) return;
	  	linetokens.nextToken();//USER
		linetokens.nextToken();
		linetokens.nextToken();
		long ki = parseLong(linetokens.nextToken());
		linetokens.nextToken();
		linetokens.nextToken();
		linetokens.nextToken();
		float cpi = parseFloat(linetokens.nextToken());
		byte[] data = new byte[4];
		for(int i=0,len=findItem.values.size();i<len;i++) {
	    	int[] itemVal = (int[])findItem.values.get(i);
			Bytes.putValue(itemVal[0], 2, data, 0);
			SystemEnv.buffer.write(data,0,2);
			
		  	try {
	
				if(itemVal[1]==71 || itemVal[1]==72 || itemVal[1]==73) {//CPU使用率
					Bytes.putValue(Math.round(cpi),4,data,0);
				}else if(itemVal[1]==81) {
					Bytes.putValue(Math.round(ki/1024.0),4,data,0);
				}else {
					Bytes.putValue(0L,4,data,0);
				}
	
			  } catch (Exception ex) {
					Bytes.putValue(0L,4,data,0);
			  }
			  SystemEnv.buffer.write(data);
		}
    } catch (Exception e) {
      LogHelper.logError(getLogName(), "void addProcess():", e);
    }
  }
  /**
   * Drops a trailing "+" and then a trailing "%", so "2.6%" gives 2.6.
   */
  public static float parseFloat(String value){
      if(value.endsWith("+")) value = value.substring(0,value.length()-1);
      if(value.endsWith("%")){
          return Float.valueOf(value.substring(0,value.length()-1).trim());
      }else{
          return Float.valueOf(value);
      }
  }
  /**
   * A trailing "+" or backslash is replaced by "0", so "12+" reads as 120. A k suffix keeps the
   * number, and m, g and t multiply it by 1024, 1024² and 1024³. The decimal part is cut off
   * before scaling, so "49.8g" gives 49×1048576=51380224.
   */
  public static long parseLong(String value){
		if(value.endsWith("+")||value.endsWith("\\"))
			value = value.substring(0,value.length()-1)+"0";
		if(value.endsWith("k") || value.endsWith("K")){
			return Double.valueOf(value.substring(0,value.length()-1).trim()).longValue();
		}else if(value.endsWith("M") || value.endsWith("m")){
			return Double.valueOf(value.substring(0,value.length()-1).trim()).longValue()*1024;
		}else if(value.endsWith("G") || value.endsWith("g")){
			return Double.valueOf(value.substring(0,value.length()-1).trim()).longValue()*1024*1024;
		}else if(value.endsWith("T") || value.endsWith("t")){
			return Double.valueOf(value.substring(0,value.length()-1).trim()).longValue()*1024*1024*1024;
		}else{
			return Double.valueOf(value).longValue();
		}
}
  /**
   * Runs initialStatistic on a sample request and then parseTopOutput on sample top output,
   * writing the encoded values to SystemEnv.buffer.
   */
  public static void main(String args[]) throws Exception {
    String pidData = "5,73091@19171,19181,\n2,Total@51,53,52,54,\n5,9655@21781,21771,\n0,Total@11,12,\n3,Total@65,69,67,68,";
    String cmdResult = "%Cpu(s):  2.6 us,  1.0 sy,  0.0 ni, 96.3 id,  0.0 wa,  0.0 hi,  0.0 si,  0.0 st\nKiB Mem : 65401056 total,  2279836 free, 56820844 used,  6300376 buff/cache\nKiB Swap: 32833532 total, 26184268 free,  6649264 used.  7240748 avail Mem \n73091 elastic   20   0   49.8g  18.6g 214620 S 100.0 29.9  11872:37 java\n";
    initialStatistic(pidData,new StatisticThread(null));
    parseTopOutput(cmdResult);
   }
  /**
   * Fixed tag passed to LogHelper.logError by every error path here.
   */
  public static String getLogName() {
    return "PET11";
  }
}
