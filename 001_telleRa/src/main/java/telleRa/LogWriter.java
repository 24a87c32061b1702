package telleRa;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.table.AbstractTableModel;

public class LogWriter {
	public static int logEntryCount = 0;
	public static int entryCount = 0;
	public static int logWriteCount = 0;
	public static HashMap<String,HashMap<Integer,String>> urlIndexStrings = new HashMap<String,HashMap<Integer,String>>();
	public static HashMap<String,HashMap<Integer,ResponseInfo>> urlIndexObjects = new HashMap<String,HashMap<Integer,ResponseInfo>>();
	public static Object lock = new Object();
	public static int zeroTypeCount = 0;
	public static FileOutputStream logStream = null;
	public static FileOutputStream scripterIndexStream = null;
	public static HashSet<String> addedItems = new HashSet<String>();
	public static HashMap<String,FileOutputStream> webStreams = new HashMap<String,FileOutputStream>();
	public static FileOutputStream httpStream = null;
	public static boolean limitReached = false;
	public static HashMap<String,byte[]> filterData = new HashMap<String,byte[]>();

	public static void addMessage(
			AbstractTableModel aTableModel, int type, String text) {
		synchronized(lock) {
			LogMessageRecord message = new LogMessageRecord();
			message.isBinary = LogMessageRecord.name.size();
			message.message = type;
			if (type==0) {
				zeroTypeCount++;
			}
			if (text!=null && text.startsWith("license")) {
				message.message = 2;
				type = 2;
			}
			long ftime = (System.nanoTime()-LicenseChecker._$49)/1000000000;
			message.type = IllllIlIIIllIIIl._$1((int)ftime);
			message.target = "Controller";
			message.payload = text;
			LogMessageRecord.name.add(message);
			entryCount++;
			logEntryCount++;
			if (LicenseChecker._$18!=null && type<=2) {
				try {
				ByteArrayOutputStream s = new ByteArrayOutputStream();
				s.write(type);
				s.write(255);
				byte[] nameLength = new byte[4];
				IllllIlIIIllIIIl._$2(SimulationThread.tick, 4, nameLength, 0);
				s.write(nameLength);
				s.write(0);
				byte[] textBytes = text.getBytes();
				IllllIlIIIllIIIl._$2(textBytes.length, 4, nameLength, 0);
				s.write(nameLength);
				s.write(textBytes);
				writeLog(message.target,s.toByteArray(),0,s.size());
				s.close();
				s=null;
				}catch(Exception e) {
					
				}
			}
		}
	}

	public static void handlePacket(
			AbstractTableModel aTableModel, String ip, byte[] buf, int pos) {
		synchronized(lock) {
			try {
				int start_pos = pos;
				if (buf[pos]>=0 && buf[pos]<=5) {
					if (buf[pos+1]==-1) {
						LogMessageRecord message = new LogMessageRecord();
						message.isBinary = LogMessageRecord.name.size();
						entryCount++;
						message.message = buf[pos];
						if (message.message==0) {
							zeroTypeCount++;
						}
						pos+=2;
						long l_loc = IllllIlIIIllIIIl._$4(buf, pos, 4);
						pos+=4;
						message.type = IllllIlIIIllIIIl._$1((int)l_loc);
						int vlen = buf[pos]&0xFF;
						pos++;
						if (vlen>0) {
							message.data = new String(buf,pos,vlen);
							pos+=vlen;
						}
						message.target = ip;
						message.path = (buf[pos]==1?true:false);
						l_loc = IllllIlIIIllIIIl._$4(buf, pos+1, 3);
						pos+=4;
						if (l_loc<0 || l_loc>buf.length-pos) {
							throw new IndexOutOfBoundsException("message length "+l_loc+" exceeds packet");
						}
						if (message.message>3) {
							message.detail = new byte[(int)l_loc];
							System.arraycopy(buf, pos, message.detail, 0, message.detail.length);
						} else if (message.path) {
							message.detail = new byte[(int)l_loc];
							System.arraycopy(buf, pos, message.detail, 0, message.detail.length);
						} else {
							message.payload = new String(buf,pos,(int)l_loc);
							if (message.payload.equals("?")) {
								byte[] b = new byte[] {'#','l','i','c','e','n','s','e',' ','l','i','m','i','t'};
								message.target = "Controller";
								message.payload = new String(b);
							} else if (message.payload.startsWith("``")) {
								message.entries = new byte[1];
							} else if (message.payload.startsWith("cpu")) {
								addComboItems("CPUAgent");
							}
						}
						pos+=(int)l_loc;
						if (LicenseChecker._$18!=null || logStream!=null) {
							writeLog(ip,buf,start_pos,pos-start_pos);
						}
						if (logEntryCount>PortListener.port && !LicenseChecker._$19) {
							// past the limit only plain messages without a setting block are kept
							if (message.data==null && message.message>0 &&
								(message.message!=2 || !message.payload.startsWith("setting:\r\n"))) {
								LogMessageRecord.name.add(message);
								logEntryCount++;
							}
						} else {
							if (message.message==2 &&
								message.payload.startsWith("setting:\r\n")) {
								entryCount--;
							} else {
								LogMessageRecord.name.add(message);
								logEntryCount++;
							}
							if (logEntryCount==PortListener.port && !LicenseChecker._$19) {
								String title = Resources.message("logAtLimit",
										String.valueOf(PortListener.port));
								LicenseChecker._$47._$8._$3.setText(title);
								LogMessageRecord.name.clear();
								limitReached = true;
								logEntryCount = 0;
								message.isBinary=0;
								LogMessageRecord.name.add(message);
								logEntryCount++;
							}
						}
					}
				} else if (buf[pos]==40) {
					pos+=7;
					int len = (int)(IllllIlIIIllIIIl._$4(buf,pos,4));
					pos+=4;
					String text = new String(buf,pos,len);
					if (LicenseChecker._$18!=null) {
						saveLogFilter(buf,pos,len);
					}
					pos+=len;
					addComboItems(text);
				} else if (buf[pos]==10) {
					pos++;
					int type = buf[pos]&0xFF;
					pos++;
					int len = (int)(IllllIlIIIllIIIl._$4(buf,pos,2));
					pos+=2;
					if (len>0) {
						pos+=len;
					}
					pos+=2;
					saveScripterIndex(ip,buf,1,pos-1);
					saveUrlData(type, buf,pos,buf.length-pos,ip);
				} else if (buf[pos]==11) {
					saveWebInfo(buf[pos+1]&0xFF,buf,pos,
							    (int)(IllllIlIIIllIIIl._$4(buf,pos+23,4)),ip);
				} else if (buf[pos]==12) {
					saveHttpInfo(buf,ip);
				} else if (buf[pos]==13) {
					saveFilter(buf,ip);
				} else if (buf[pos]==19) {
					pos+=7;
					int len = (int)(IllllIlIIIllIIIl._$4(buf,pos,4));
					pos+=4;
					String xml = new String(buf,pos,len,"utf-8");
					new RouteManager()._$1(xml,ip);
					pos+=len;
				}
			} catch (Exception e) {
				lllllIlIIIllIIIl._$1(tag(), "get log error,maybe lost part of packet", e);
			}
		}
	}
	public static void saveHttpInfo(byte[] bytes,String ip) {
		try {
			if (httpStream==null) {
				httpStream = new FileOutputStream(LicenseChecker._$18+"/httpInfo");
			}
			byte[] ipIndexB = new byte[2];
			Integer index = AgentIndexThread.agentCounts.get(ip);
			if (index==null) {
				index=0;
			}
			IllllIlIIIllIIIl._$2(index, 2, ipIndexB, 0);
			httpStream.write(ipIndexB);
			byte[] lengthB = new byte[4];
			int len = bytes.length-1;
			IllllIlIIIllIIIl._$2(len, 4, lengthB, 0);
			httpStream.write(lengthB);
			httpStream.write(bytes,1,len);
		} catch(Exception e) {
			lllllIlIIIllIIIl._$1(tag(),"void saveHTTPInfo()",e);
		}
	}
	public static void addComboItems(String data) {
		LicenseChecker._$47._$8._$9.removeActionListener(LicenseChecker._$47._$8);
		if (LicenseChecker._$47._$8._$9.getItemCount()==0) {
			LicenseChecker._$47._$8._$9.addItem("");
		}
		StringTokenizer st = new StringTokenizer(data,"\n");
		while(st.hasMoreElements()) {
			String str = (String)st.nextToken();
			if (addedItems.contains(str)==false) {
				LicenseChecker._$47._$8._$9.addItem(str);
				addedItems.add(str);
			}
		}
		LicenseChecker._$47._$8._$9.addActionListener(LicenseChecker._$47._$8);
	}
	public static void saveUrlData(int urlIndex,byte[] buf,int pos,int length,String ip) {
		String fileName = null;
		String num = AgentIndexThread.agentNames.get(ip);
		if (num==null) {
			num="1";
		}
		fileName = num+"_"+urlIndex;
		int timeLength = (int)(IllllIlIIIllIIIl._$4(buf,pos,4));
		pos+=4;
		if (timeLength>0) {
			saveUrlTimeFile(buf,pos,timeLength,fileName);
			pos+=timeLength;
		}
		saveUrlIndexMap(buf,pos,buf.length-pos,fileName,urlIndex);
	}
	public static void saveUrlTimeFile(byte[] buf,int pos,int length,String fileName) {
		try {
			File file = new File(LicenseChecker._$18+"/"+fileName+"_url_time");
			if (file.exists()) {
				return;
			}
			FileOutputStream stream = new FileOutputStream(file);
			stream.write(buf,pos,length);
			stream.close();
		} catch(Exception e) {
			lllllIlIIIllIIIl._$1(tag(),"void saveURL_RecordTimeMapToFile():",e);
		}
	}
	public static void saveUrlIndexMap(byte[] buf,int pos,int length,String numIn,int url_index) {
		try {
			HashMap<Integer,String> map = new IIIllllIllIIIIII(null,null,null,null)._$2(buf,pos,length);
			urlIndexStrings.put(String.valueOf(url_index),map);
			HashMap<Integer,ResponseInfo> map2 = new IIIllllIllIIIIII(null,null,null,null)._$1(buf,pos,length);
			urlIndexObjects.put(String.valueOf(url_index),map2);
			if (ControllerTaskTableModel.extraRows.size()>1 && numIn!=null) {
				urlIndexObjects.put(numIn,map2);
				urlIndexStrings.put(numIn,map);
			}
		} catch(Exception e) {
			lllllIlIIIllIIIl._$1(tag(),"void saveURL_IndexMapToFile():",e);
		}
		try {
			File file = new File(LicenseChecker._$18+"/"+numIn+"_url_index");
			if (file.exists()) {
				return;
			}
			FileOutputStream stream = new FileOutputStream(file);
			stream.write(buf,pos,length);
			stream.close();
		} catch(Exception e) {
			lllllIlIIIllIIIl._$1(tag(),"void saveURL_IndexMapToFile():",e);
		}
		saveUserConfig();
	}
	public static void saveUserConfig() {
		try {
			File file = new File(LicenseChecker._$18+"/user_print");
			if (file.exists()) {
				return;
			}
			FileOutputStream stream = new FileOutputStream(file);
			stream.write(WebDetailDialog.savedEnabled?WebDetailDialog.savedUsers.getBytes():"0".getBytes());
			stream.write("\r\n".getBytes());
			stream.write(WebDetailDialog.savedPrintLog?"1".getBytes():String.valueOf(PortListener.attempts).getBytes());
			stream.close();
		} catch(Exception e) {
			lllllIlIIIllIIIl._$1(tag(),"void saveUserConfig():",e);
		}
	}
	//not include type and version
	public static void saveWebInfo(int version,byte[] buf,int pos,int length,String ip) {
	try {	
		String num = AgentIndexThread.agentNames.get(ip);
		if (num==null) {
			num="1";
		}
		String fileName = num+"_"+version;
		FileOutputStream stream = webStreams.get(fileName);
		if (stream==null) {
			stream = new FileOutputStream(LicenseChecker._$18+"/"+fileName+"_webInfo");
			webStreams.put(fileName, stream);
		}
		if (SimulationThread.freeSpace>0 && SimulationThread.freeSpace<SimulationThread.diskThreshold) {
			return;
		}
		length += 25;
		byte[] lengthB = new byte[4];
		IllllIlIIIllIIIl._$2(length+2, 4, lengthB, 0);
		stream.write(lengthB);
		byte[] ipIndexB = new byte[2];
		Integer index = AgentIndexThread.agentCounts.get(ip);
		if (index==null) {
			index=0;
		}
		IllllIlIIIllIIIl._$2(index, 2, ipIndexB, 0);
		stream.write(ipIndexB);
		stream.write(buf, pos+2, length);
		stream.flush();
	} catch(Exception e) {
		lllllIlIIIllIIIl._$1(tag(),"void saveWEBInfoToFile():",e);
	}
	}
	public static void writeLog(String ip,byte[] buf,int pos,int length) {
		try {
			if (logStream==null) {
				logStream = new FileOutputStream(LicenseChecker._$18+"/log.lpet");
				logWriteCount = 0;
			}
			if (TraceLogWriter.logEnabled) {
				logWriteCount++;
				return;
			}
			if (SimulationThread.freeSpace>0 && SimulationThread.freeSpace<SimulationThread.diskThreshold && buf[pos]!=2) {
				return;
			}
			byte[] lengthB = new byte[4];
			IllllIlIIIllIIIl._$2(length+2, 4, lengthB, 0);
			logStream.write(lengthB);
			byte[] ipIndexB = new byte[2];
			Integer index = AgentIndexThread.agentCounts.get(ip);
			if (index==null) {
				index=0;
			}
			IllllIlIIIllIIIl._$2(index, 2, ipIndexB, 0);
			logStream.write(ipIndexB);
			logStream.write(buf, pos, length);
			logStream.flush();
			logWriteCount++;
		} catch(Exception e) {
			lllllIlIIIllIIIl._$1(tag(),"",e);
		}
	}
	public static void saveScripterIndex(String ip,byte[] buf,int pos,int length) {
		try {
			if (scripterIndexStream==null) {
				scripterIndexStream = new FileOutputStream(LicenseChecker._$18+"/scripter_index_name");
			}
			String num = AgentIndexThread.agentNames.get(ip);
			if (num==null) {
				num="1";
			}
			byte[] bytes = new byte[2];
			byte[] numB = num.getBytes("utf-8");
			IllllIlIIIllIIIl._$2(numB.length, 2, bytes, 0);
			scripterIndexStream.write(bytes);
			scripterIndexStream.write(numB);
			scripterIndexStream.write(buf, pos, length);
		} catch(Exception e) {
			lllllIlIIIllIIIl._$1(tag(),"",e);
		}
	}
	public static void closeStreams() {
		try {
			if (logStream!=null) {
				logStream.close();
				logStream = null;
			}
			for (Iterator itor = webStreams.entrySet().iterator();itor.hasNext();) {
				Map.Entry entry = (Map.Entry)itor.next(); 
				FileOutputStream s = (FileOutputStream)entry.getValue();
				s.close();
			}
			if (scripterIndexStream!=null) {
				scripterIndexStream.close();
				scripterIndexStream = null;
			}
			if (httpStream!=null) {
				httpStream.close();
				httpStream = null;
			}
		} catch (Exception e) {
			lllllIlIIIllIIIl._$1(tag(),"",e);
		}
		webStreams.clear();
		filterData.clear();
	}
	public static void saveLogFilter(byte[] buf,int pos,int length) {
		try {
			FileOutputStream fs = new FileOutputStream(LicenseChecker._$18+"/logFilter.txt");
			fs.write(buf,pos,length);
			fs.close();
		} catch(Exception e) {
			lllllIlIIIllIIIl._$1(tag(),"",e);
		}
	}
	public static void saveFilter(byte[] buf,String ip) {
		filterData.put(ip, buf);
		try {
			LicenseChecker._$47._$16._$1();
		} catch (Exception e) {
			
		}
	}
    
	public static String tag() { return "PET169"; }
}
