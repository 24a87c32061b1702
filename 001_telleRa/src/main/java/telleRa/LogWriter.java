/*
 * Receives log entries and agent packets, keeps log records in the shared LogMessageRecord list
 * and appends raw frames to files under LicenseChecker.workDir. handlePacket dispatches on a
 * packet's first byte: types 0–5 become log records, and the other types update the agent combo
 * box, the URL index maps, the web or HTTP info files, the filter data or the routes. addMessage
 * builds controller messages in the same frame layout and sends them through writeLog. Output
 * streams are opened lazily into static fields and stay open until closeStreams closes them and
 * clears the per-session maps.
 */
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
	/**
	 * Counts records kept in the list since the last reset at the limit; handlePacket compares it
	 * with PortListener.port.
	 */
	public static int logEntryCount = 0;
	/**
	 * Counts every log record received, minus the setting blocks that handlePacket leaves out of
	 * the list.
	 */
	public static int entryCount = 0;
	public static int logWriteCount = 0;
	/**
	 * Keyed by the URL index as text, and also by the "agentNumber_urlIndex" file name when there
	 * is more than one extra row.
	 */
	public static HashMap<String,HashMap<Integer,String>> urlIndexStrings = new HashMap<String,HashMap<Integer,String>>();
	public static HashMap<String,HashMap<Integer,ResourceInfo>> urlIndexObjects = new HashMap<String,HashMap<Integer,ResourceInfo>>();
	/**
	 * Both addMessage and handlePacket hold this lock while they change the counters, the list and
	 * the streams.
	 */
	public static Object lock = new Object();
	public static int zeroTypeCount = 0;
	public static FileOutputStream logStream = null;
	public static FileOutputStream scripterIndexStream = null;
	/**
	 * Remembers every combo entry already added, so repeated agent names are added only once
	 * across calls.
	 */
	public static HashSet<String> addedItems = new HashSet<String>();
	/**
	 * One open web-info stream per "agentNumber_version" name, reused for later packets until
	 * closeStreams.
	 */
	public static HashMap<String,FileOutputStream> webStreams = new HashMap<String,FileOutputStream>();
	public static FileOutputStream httpStream = null;
	public static boolean limitReached = false;
	/**
	 * Holds the last filter packet received from each agent address; a new packet replaces the old
	 * one.
	 */
	public static HashMap<String,byte[]> filterData = new HashMap<String,byte[]>();

	public static void addMessage(
			AbstractTableModel aTableModel, int type, String text) {
		synchronized(lock) {
			LogMessageRecord message = new LogMessageRecord();
			message.index = LogMessageRecord.entries.size();
			message.type = type;
			if (type==0) {
				zeroTypeCount++;
			}
			if (text!=null && text.startsWith("license")) {
				message.type = 2;
				type = 2;
			}
			// Whole seconds since LicenseChecker.minTimestamp; for example, 2.5e9 ns elapsed gives
			// 2.
			long ftime = (System.nanoTime()-LicenseChecker.minTimestamp)/1000000000;
			message.name = ByteFileUtil.formatSeconds((int)ftime);
			message.target = "Controller";
			message.message = text;
			LogMessageRecord.entries.add(message);
			entryCount++;
			logEntryCount++;
			// Only types 0–2 are written, and only when a work directory is set.
			if (LicenseChecker.workDir!=null && type<=2) {
				try {
				// Frame layout: type byte, 255 marker (seen as -1 in handlePacket), 4-byte tick, a
				// zero path length, then 4 bytes carrying the text length, then the text.
				ByteArrayOutputStream s = new ByteArrayOutputStream();
				s.write(type);
				s.write(255);
				// This array is scratch space, reused for both four-byte fields.
				byte[] nameLength = new byte[4];
				ByteFileUtil.putValue(SimulationThread.tick, 4, nameLength, 0);
				s.write(nameLength);
				s.write(0);
				// A null text throws here and the empty catch swallows it, so the record stays in
				// the list but nothing is written.
				byte[] textBytes = text.getBytes();
				ByteFileUtil.putValue(textBytes.length, 4, nameLength, 0);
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
				// Kept so that writeLog can copy the whole raw frame, from the type byte to the
				// end of the text.
				int start_pos = pos;
				if (buf[pos]>=0 && buf[pos]<=5) {
					// Frames whose second byte is not the 255 marker are ignored.
					if (buf[pos+1]==-1) {
						LogMessageRecord message = new LogMessageRecord();
						message.index = LogMessageRecord.entries.size();
						entryCount++;
						message.type = buf[pos];
						if (message.type==0) {
							zeroTypeCount++;
						}
						pos+=2;
						long l_loc = ByteFileUtil.getValue(buf, pos, 4);
						pos+=4;
						message.name = ByteFileUtil.formatSeconds((int)l_loc);
						// The path length is an unsigned byte, and zero means the record has no
						// path.
						int vlen = buf[pos]&0xFF;
						pos++;
						if (vlen>0) {
							message.path = new String(buf,pos,vlen);
							pos+=vlen;
						}
						message.target = ip;
						// One flag byte is followed by a three-byte length, so the position moves
						// on by four.
						message.isBinary = (buf[pos]==1?true:false);
						l_loc = ByteFileUtil.getValue(buf, pos+1, 3);
						pos+=4;
						// Rejects lengths that run past the buffer; for example, with 100 bytes
						// and pos at 20, at most 80 are allowed.
						if (l_loc<0 || l_loc>buf.length-pos) {
							throw new IndexOutOfBoundsException("message length "+l_loc+" exceeds packet");
						}
						// Types 4 and 5 are always kept as raw bytes, whatever the binary flag
						// says.
						if (message.type>3) {
							message.data = new byte[(int)l_loc];
							System.arraycopy(buf, pos, message.data, 0, message.data.length);
						} else if (message.isBinary) {
							message.data = new byte[(int)l_loc];
							System.arraycopy(buf, pos, message.data, 0, message.data.length);
						} else {
							message.message = new String(buf,pos,(int)l_loc);
							// A bare "?" is replaced with a fixed text and shown as coming from
							// the Controller.
							if (message.message.equals("?")) {
								byte[] b = new byte[] {'#','l','i','c','e','n','s','e',' ','l','i','m','i','t'};
								message.target = "Controller";
								message.message = new String(b);
							} else if (message.message.startsWith("``")) {
								message.payload = new byte[1];
							} else if (message.message.startsWith("cpu")) {
								addComboItems("CPUAgent");
							}
						}
						pos+=(int)l_loc;
						// The raw frame is written whenever a work directory is set or a log
						// stream is already open.
						if (LicenseChecker.workDir!=null || logStream!=null) {
							writeLog(ip,buf,start_pos,pos-start_pos);
						}
						// At this point entryCount has already been raised, even when the record
						// is then dropped. Type 0 records and records with a path are dropped here
						// too.
						if (logEntryCount>PortListener.port && !LicenseChecker.checkedOnce) {
							// past the limit only plain messages without a setting block are kept
							if (message.path==null && message.type>0 &&
								(message.type!=2 || !message.message.startsWith("setting:\r\n"))) {
								LogMessageRecord.entries.add(message);
								logEntryCount++;
							}
						} else {
							// Setting blocks are kept out of the list, and the decrement undoes
							// the earlier entryCount increase.
							if (message.type==2 && message.message!=null &&
								message.message.startsWith("setting:\r\n")) {
								entryCount--;
							} else {
								LogMessageRecord.entries.add(message);
								logEntryCount++;
							}
							// With a port value of 1000, the record that brings the count to 1000
							// clears the list and becomes its only entry at index 0, so the count
							// restarts at 1.
							if (logEntryCount==PortListener.port && !LicenseChecker.checkedOnce) {
								String title = Resources.message("logAtLimit",
										String.valueOf(PortListener.port));
								LicenseChecker.currentShell.logFilterBar.countLabel.setText(title);
								LogMessageRecord.entries.clear();
								limitReached = true;
								logEntryCount = 0;
								message.index=0;
								LogMessageRecord.entries.add(message);
								logEntryCount++;
							}
						}
					}
				} else if (buf[pos]==40) {
					pos+=7;
					int len = (int)(ByteFileUtil.getValue(buf,pos,4));
					pos+=4;
					String text = new String(buf,pos,len);
					if (LicenseChecker.workDir!=null) {
						saveLogFilter(buf,pos,len);
					}
					pos+=len;
					addComboItems(text);
				} else if (buf[pos]==10) {
					pos++;
					int type = buf[pos]&0xFF;
					pos++;
					int len = (int)(ByteFileUtil.getValue(buf,pos,2));
					pos+=2;
					if (len>0) {
						pos+=len;
					}
					pos+=2;
					saveScripterIndex(ip,buf,1,pos-1);
					saveUrlData(type, buf,pos,buf.length-pos,ip);
				} else if (buf[pos]==11) {
					// Type 11 takes the version from the byte after the type, and the body length
					// from the 4 bytes at offset 23.
					saveWebInfo(buf[pos+1]&0xFF,buf,pos,
							    (int)(ByteFileUtil.getValue(buf,pos+23,4)),ip);
				} else if (buf[pos]==12) {
					saveHttpInfo(buf,ip);
				} else if (buf[pos]==13) {
					saveFilter(buf,ip);
				} else if (buf[pos]==19) {
					// Type 19 carries UTF-8 XML after the same 7-byte header and 4-byte length,
					// and hands it to RouteManager.
					pos+=7;
					int len = (int)(ByteFileUtil.getValue(buf,pos,4));
					pos+=4;
					String xml = new String(buf,pos,len,"utf-8");
					new RouteManager().update(xml,ip);
					pos+=len;
				}
			} catch (Exception e) {
				AnalysisLog.error(tag(), "get log error,maybe lost part of packet", e);
			}
		}
	}
	/**
	 * Appends a record of a 2-byte agent index, a 4-byte length and the packet without its type
	 * byte. The stream is opened once and reused.
	 */
	public static void saveHttpInfo(byte[] bytes,String ip) {
		try {
			if (httpStream==null) {
				httpStream = new FileOutputStream(LicenseChecker.workDir+"/httpInfo");
			}
			byte[] ipIndexB = new byte[2];
			// An unknown address gets index 0, in the same way as in writeLog and saveWebInfo.
			Integer index = AgentIndexThread.agentCounts.get(ip);
			if (index==null) {
				index=0;
			}
			ByteFileUtil.putValue(index, 2, ipIndexB, 0);
			httpStream.write(ipIndexB);
			byte[] lengthB = new byte[4];
			int len = bytes.length-1;
			ByteFileUtil.putValue(len, 4, lengthB, 0);
			httpStream.write(lengthB);
			httpStream.write(bytes,1,len);
		} catch(Exception e) {
			AnalysisLog.error(tag(),"void saveHTTPInfo()",e);
		}
	}
	public static void addComboItems(String data) {
		// The listener is removed while items are added so that the additions do not fire the
		// filter bar's action handling; it is put back at the end.
		LicenseChecker.currentShell.logFilterBar.agentBox.removeActionListener(LicenseChecker.currentShell.logFilterBar);
		if (LicenseChecker.currentShell.logFilterBar.agentBox.getItemCount()==0) {
			// A leading empty item is added only when the box is empty.
			LicenseChecker.currentShell.logFilterBar.agentBox.addItem("");
		}
		// For example, the text "a\nb\na" adds "a" and "b", and skips any name added by an earlier
		// call.
		StringTokenizer st = new StringTokenizer(data,"\n");
		while(st.hasMoreElements()) {
			String str = (String)st.nextToken();
			if (addedItems.contains(str)==false) {
				LicenseChecker.currentShell.logFilterBar.agentBox.addItem(str);
				addedItems.add(str);
			}
		}
		LicenseChecker.currentShell.logFilterBar.agentBox.addActionListener(LicenseChecker.currentShell.logFilterBar);
	}
	public static void saveUrlData(int urlIndex,byte[] buf,int pos,int length,String ip) {
		String fileName = null;
		String num = AgentIndexThread.agentNames.get(ip);
		if (num==null) {
			num="1";
		}
		// For example, agent number "3" with URL index 2 gives "3_2". An unknown address uses "1".
		fileName = num+"_"+urlIndex;
		// An optional time block comes first, with a 4-byte length prefix; everything after it is
		// the index map.
		int timeLength = (int)(ByteFileUtil.getValue(buf,pos,4));
		pos+=4;
		if (timeLength>0) {
			saveUrlTimeFile(buf,pos,timeLength,fileName);
			pos+=timeLength;
		}
		saveUrlIndexMap(buf,pos,buf.length-pos,fileName,urlIndex);
	}
	public static void saveUrlTimeFile(byte[] buf,int pos,int length,String fileName) {
		try {
			File file = new File(LicenseChecker.workDir+"/"+fileName+"_url_time");
			// The file is written only once per name; later packets leave it as it is.
			if (file.exists()) {
				return;
			}
			FileOutputStream stream = new FileOutputStream(file);
			stream.write(buf,pos,length);
			stream.close();
		} catch(Exception e) {
			AnalysisLog.error(tag(),"void saveURL_RecordTimeMapToFile():",e);
		}
	}
	public static void saveUrlIndexMap(byte[] buf,int pos,int length,String numIn,int url_index) {
		try {
			// The same bytes are parsed twice, once into names and once into ResourceInfo entries.
			HashMap<Integer,String> map = new UrlIndexLoader(null,null,null,null).parseNames(buf,pos,length);
			urlIndexStrings.put(String.valueOf(url_index),map);
			HashMap<Integer,ResourceInfo> map2 = new UrlIndexLoader(null,null,null,null).parseEntries(buf,pos,length);
			urlIndexObjects.put(String.valueOf(url_index),map2);
			if (ControllerTaskTableModel.extraRows.size()>1 && numIn!=null) {
				urlIndexObjects.put(numIn,map2);
				urlIndexStrings.put(numIn,map);
			}
		} catch(Exception e) {
			AnalysisLog.error(tag(),"void saveURL_IndexMapToFile():",e);
		}
		try {
			File file = new File(LicenseChecker.workDir+"/"+numIn+"_url_index");
			if (file.exists()) {
				return;
			}
			FileOutputStream stream = new FileOutputStream(file);
			stream.write(buf,pos,length);
			stream.close();
		} catch(Exception e) {
			AnalysisLog.error(tag(),"void saveURL_IndexMapToFile():",e);
		}
		// Runs even when parsing or writing failed above, unless the file already existed and the
		// method returned early.
		saveUserConfig();
	}
	public static void saveUserConfig() {
		try {
			// Written once. The first line holds the saved users or "0", and the second holds "1"
			// or PortListener.attempts.
			File file = new File(LicenseChecker.workDir+"/user_print");
			if (file.exists()) {
				return;
			}
			FileOutputStream stream = new FileOutputStream(file);
			stream.write(WebDetailDialog.savedEnabled?WebDetailDialog.savedUsers.getBytes():"0".getBytes());
			stream.write("\r\n".getBytes());
			stream.write(WebDetailDialog.savedPrintLog?"1".getBytes():String.valueOf(PortListener.attempts).getBytes());
			stream.close();
		} catch(Exception e) {
			AnalysisLog.error(tag(),"void saveUserConfig():",e);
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
			stream = new FileOutputStream(LicenseChecker.workDir+"/"+fileName+"_webInfo");
			webStreams.put(fileName, stream);
		}
		// When free space is known (above zero) and below the threshold, nothing is written,
		// though the stream has already been opened.
		if (SimulationThread.freeSpace>0 && SimulationThread.freeSpace<SimulationThread.diskThreshold) {
			return;
		}
		// Adding 25 covers the header bytes after the type and version, up to the end of the
		// length field. For example, a 10-byte body writes 35 bytes from pos+2, and the prefix
		// says 37 because it includes the 2-byte index.
		length += 25;
		byte[] lengthB = new byte[4];
		ByteFileUtil.putValue(length+2, 4, lengthB, 0);
		stream.write(lengthB);
		byte[] ipIndexB = new byte[2];
		Integer index = AgentIndexThread.agentCounts.get(ip);
		if (index==null) {
			index=0;
		}
		ByteFileUtil.putValue(index, 2, ipIndexB, 0);
		stream.write(ipIndexB);
		stream.write(buf, pos+2, length);
		stream.flush();
	} catch(Exception e) {
		AnalysisLog.error(tag(),"void saveWEBInfoToFile():",e);
	}
	}
	/**
	 * Appends a record of a 4-byte length (the data plus 2), a 2-byte agent index and the raw
	 * bytes. For example, a 20-byte frame gets the prefix 22.
	 */
	public static void writeLog(String ip,byte[] buf,int pos,int length) {
		try {
			if (logStream==null) {
				logStream = new FileOutputStream(LicenseChecker.workDir+"/log.lpet");
				logWriteCount = 0;
			}
			// While trace logging is enabled, the frame is counted but not written.
			if (TraceLogWriter.logEnabled) {
				logWriteCount++;
				return;
			}
			// When disk space is low, only frames whose type byte is 2 are still written.
			if (SimulationThread.freeSpace>0 && SimulationThread.freeSpace<SimulationThread.diskThreshold && buf[pos]!=2) {
				return;
			}
			byte[] lengthB = new byte[4];
			ByteFileUtil.putValue(length+2, 4, lengthB, 0);
			logStream.write(lengthB);
			byte[] ipIndexB = new byte[2];
			Integer index = AgentIndexThread.agentCounts.get(ip);
			if (index==null) {
				index=0;
			}
			ByteFileUtil.putValue(index, 2, ipIndexB, 0);
			logStream.write(ipIndexB);
			logStream.write(buf, pos, length);
			logStream.flush();
			logWriteCount++;
		} catch(Exception e) {
			AnalysisLog.error(tag(),"",e);
		}
	}
	/**
	 * Each record is a 2-byte length of the agent number in UTF-8, the number itself, and then the
	 * header bytes.
	 */
	public static void saveScripterIndex(String ip,byte[] buf,int pos,int length) {
		try {
			if (scripterIndexStream==null) {
				scripterIndexStream = new FileOutputStream(LicenseChecker.workDir+"/scripter_index_name");
			}
			String num = AgentIndexThread.agentNames.get(ip);
			if (num==null) {
				num="1";
			}
			byte[] bytes = new byte[2];
			byte[] numB = num.getBytes("utf-8");
			ByteFileUtil.putValue(numB.length, 2, bytes, 0);
			scripterIndexStream.write(bytes);
			scripterIndexStream.write(numB);
			scripterIndexStream.write(buf, pos, length);
		} catch(Exception e) {
			AnalysisLog.error(tag(),"",e);
		}
	}
	/**
	 * If one close throws, the streams after it are not closed, but both maps are still cleared.
	 * Later writes reopen the files with FileOutputStream, which truncates them.
	 */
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
			AnalysisLog.error(tag(),"",e);
		}
		webStreams.clear();
		filterData.clear();
	}
	public static void saveLogFilter(byte[] buf,int pos,int length) {
		try {
			// The file is overwritten with the latest filter each time.
			FileOutputStream fs = new FileOutputStream(LicenseChecker.workDir+"/logFilter.txt");
			fs.write(buf,pos,length);
			fs.close();
		} catch(Exception e) {
			AnalysisLog.error(tag(),"",e);
		}
	}
	public static void saveFilter(byte[] buf,String ip) {
		// Stores the whole packet, type byte included, and ignores any failure from the summary
		// refresh.
		filterData.put(ip, buf);
		try {
			LicenseChecker.currentShell.scripterSummary.refresh();
		} catch (Exception e) {
			
		}
	}
    
	public static String tag() { return "PET169"; }
}
