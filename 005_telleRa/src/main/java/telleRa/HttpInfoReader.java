package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * Reads the binary "httpInfo" file in a trace directory. It fills the per-domain lists in
 * Settings.listsByName and infoByKey, keyed "domain_id".
 */
public class HttpInfoReader 
{
	File httpInfoFile = null;
	
	public HashMap<String, TaskStatistics> infoByKey = new HashMap<String, TaskStatistics>();
	String path;
	
	public HttpInfoReader(String tracePath)
	{
		try 
		{
			path = tracePath;
			httpInfoFile = new File(tracePath+"/httpInfo");
			// If the file is missing, the field stays null and load() returns without touching any
			// shared state.
			if(!httpInfoFile.exists())
				httpInfoFile = null;
		} 
		catch (Exception e) 
		{

		}
	}
	
	public void load() 
	{
		if(httpInfoFile == null)
			return;
		
		Settings.listsByName.clear();
		infoByKey.clear();
		
		// This inverts Settings.lock so that a "typeName_selector" value read from the file maps back to
		// its domain key.
		HashMap<String, String> keyMap = new HashMap<String, String>();
		Iterator<Entry<String, String>> infoTypes = Settings.lock.entrySet().iterator();
		while(infoTypes.hasNext())
		{
			Entry<String, String> infoType = infoTypes.next();
			
			String key = infoType.getKey();
			
			keyMap.put(infoType.getValue(), key);
		}
		
		FileInputStream httpInfoStream = null;
		
		try 
		{
			byte[] bytes2 = new byte[2];
			byte[] bytes4 = new byte[4];
		
			int off = 0;
			int len = 0;
			
			long fLen = httpInfoFile.length();
			httpInfoStream = new FileInputStream(httpInfoFile);
			
			// Each record is a 2-byte type, a 4-byte length and then that many payload bytes. For
			// example, a 40-byte payload takes 46 bytes.
			while(off < fLen)
			{
				httpInfoStream.read(bytes2);
				int type = (int) ByteFileUtil.getValue(bytes2, 0, 2);
				
				off += 2;
				httpInfoStream.read(bytes4);
				len = (int) ByteFileUtil.getValue(bytes4, 0, 4);
				
				off += 4;
				// A length that is negative or runs past the end of the file stops parsing, so no
				// oversized buffer is allocated.
				if(len < 0 || len > fLen - off)
					break;
				
				byte[] buff = new byte[len];
				
				httpInfoStream.read(buff);
				
				off += len;
		
				parseData(buff, bytes2, bytes4, type, keyMap);
			}
		} 
		catch (Exception e) 
		{
			AnalysisLog.error(tag(), "public void run():", e);
		}
		
		// finish() also runs after an exception, so results parsed up to that point are kept.
		finish();

		if(httpInfoStream != null)
		{
			try 
			{
				httpInfoStream.close();
			} catch (Exception e) 
			{
				
			}
		}
	}
	
	public void parseData(byte[] buff, byte[] bytes2, byte[] bytes4, int type, HashMap<String, String> keyMap)
	{
		try
		{
			int s = 0;
			int sep = 0;
			
			String typeStr = Settings.integerStringMap2.get(type);
			
			// The first payload byte is skipped. Each domain block starts with a one-byte
			// selector.
			int off = 1;
			
			while(off < buff.length)
			{
				sep = buff[off++] & 0xFF;
				s = 0;
				
				String domain = keyMap.get(typeStr+"_"+sep);
				ArrayList<TaskStatistics> typeInfos = Settings.listsByName.get(domain);
				if(typeInfos == null)
				{
					typeInfos = new ArrayList<TaskStatistics>();
					Settings.listsByName.put(domain, typeInfos);
				}
				
				while(off < buff.length)
				{
					s = (int) ByteFileUtil.getValue(buff, off, 2);
					// values above 65000 end the entries of the current domain
					if(s > 65000)
					{
						off ++;
						break;
					}
					off += 2;
					
					String key = domain+"_"+s;
					TaskStatistics info = infoByKey.get(key);
					// The first sighting of a domain and id pair creates one info object and
					// registers it in both the list and infoByKey. Later sightings only increment
					// weight.
					if(info == null)
					{
						info = new TaskStatistics();
						
						typeInfos.add(info);
						infoByKey.put(key, info);
		
						HashMap<Integer, ResourceInfo> ips = Settings.stringToTaskMap.get(domain);
						if(ips == null)
						{
							UrlIndexLoader th = new UrlIndexLoader(domain, Settings.lock.get(domain), path, null);
							th.buildUrlIndex();
							
							ips = Settings.stringToTaskMap.get(domain);
						}
						
						ResourceInfo webIP = ips.get(s);
						if(webIP != null)
						{
							info.index = s;
							info.taskDes = domain;
							info.url = webIP.url;
							info.host = webIP.host;
							info.rCode = webIP.name;
							info.rTime = webIP.depth;
							info.recordBytes = webIP.port;
							// rtTemp starts as a copy of rTime and is taken from the record further
							// down only while it is still 0 or below.
							info.rtTemp = info.rTime;
							info.isHTTPs = webIP.ssl;
							info.method =webIP.title;
							info.httpType = webIP.category;
							info.belongT = webIP.body;
						}
					}
					else
					{
						info.weight++;
					}
					
					// Nine 4-byte lengths follow each id, 36 bytes in all. Slot 0 only counts
					// toward successNumber, while slots 1 to 8 are also summed under their typeName.
					int hLen = 9;
					
					int userDataCount = 0;
					
					for(int l = 0; l < hLen; l++)
					{
						int dataLen = (int) ByteFileUtil.getValue(buff, off, 4);
						off += 4;
						
						if(dataLen != 0)
						{
							if(l > 0)
							{
								String uKey = typeName(l);
								
								Integer number = info.failedNumber.get(uKey);
								if(number != null)
									info.failedNumber.put(uKey, dataLen+number);
								else
									info.failedNumber.put(uKey, dataLen);
								
								addField(domain, uKey, dataLen, info, type);
							}
							
							info.successNumber += dataLen;
						}
					}
					
					info.totalNumber += ByteFileUtil.getLong(buff, off);
					off += 8;
					
					info.totalTime += ByteFileUtil.getLong(buff, off);
					off += 8;
					
					int dataLen = (int) ByteFileUtil.getValue(buff, off, 4);
					off += 4;

					if(dataLen > info.maxTime)
					{
						info.maxTime = dataLen;
					}
					
					dataLen = (int) ByteFileUtil.getValue(buff, off, 4);
					off += 4;

					if(dataLen < info.minTime)
					{
						info.minTime = dataLen;
					}
					
					info.failTime += ByteFileUtil.getLong(buff, off);
					off += 8;
					
					dataLen = (int) ByteFileUtil.getValue(buff, off, 4);
					off += 4;
					
					if(dataLen > info.failMaxTime)
					{
						info.failMaxTime = dataLen;
					}
					
					dataLen = (int)ByteFileUtil.getValue(buff, off, 4);
					off += 4;
					
					if(dataLen < info.failMinTime)
					{
						info.failMinTime = dataLen;
					}

					if(info.rtTemp <= 0)
					{
						dataLen = (int)ByteFileUtil.getValue(buff, off, 4);
						info.rtTemp = dataLen;
					}
					
					// These 4 bytes are skipped even when rtTemp is kept, so the offset stays
					// aligned.
					off += 4;
					
					dataLen = (int) ByteFileUtil.getValue(buff, off, 2);
					off += 2;
					
					if(dataLen > 0)
						info.rCode = String.valueOf(dataLen);
					
					// A 0xFF byte opens an optional block. A second 0xFF starts a table of indexed
					// pairs, and otherwise exactly four 4-byte values follow. Without the 0xFF
					// byte, percentTime.length values are read directly.
					if((buff[off] & 0xFF) == 0xFF)
					{
						off ++;
						
						if((buff[off] & 0xFF) == 0xFF)
						{
							// The 1000-row table is reused across records, so the pair values add
							// up. Indexes outside 0 to 999 are read but dropped.
							if(info.ttTime == null || info.ttTime.length != 1000)
								info.ttTime = new long[1000][2];
	
							off ++;
							
							// indexed value pairs, terminated by index 0xFFFF
							while(off < buff.length)
							{
								dataLen = (int) ByteFileUtil.getValue(buff, off, 2);
								off += 2;
								
								if(dataLen == 65535)
									break;
								
								long rValue = ByteFileUtil.getLong(buff, off);
								off += 8;
								
								long rValue2 = ByteFileUtil.getLong(buff, off);
								off += 8;
								
								if(dataLen >= 0 && dataLen < info.ttTime.length)
								{
									info.ttTime[dataLen][0] += rValue;
									info.ttTime[dataLen][1] += rValue2;
								}
							}
							
							// This cancels the shared off++ below, because the 0xFFFF terminator
							// has already been consumed.
							off --;
						}
						else
						{
							for(int c = 0; c < 4; c++)
							{
								info.percentTime[c] = (int)ByteFileUtil.getValue(buff, off, 4);
								off += 4;
							}
						}
						
						off ++;
					}
					else
					{
						for(int c = 0; c < info.percentTime.length; c++)
						{
							info.percentTime[c] = (int)ByteFileUtil.getValue(buff, off, 4);
							off += 4;
						}
					}
					
					// each user data entry is 6 bytes: 2-byte id, 4-byte length
					userDataCount = (int) ByteFileUtil.getValue(buff, off, 2)/6;
					// The count field holds a byte length. For example, 18 means 3 entries.
					off += 2;
					
					while(userDataCount > 0)
					{
						userDataCount --;
						
						int fieldId = (int) ByteFileUtil.getValue(buff, off, 2);
						off += 2;
						
						dataLen = (int) ByteFileUtil.getValue(buff, off, 4);
						off += 4;
						
						String uKey = String.valueOf(fieldId);
						
						Integer number = info.failedNumber.get(uKey);
						if(number != null)
						{
							info.failedNumber.put(uKey, dataLen+number);
						}
						else
						{
							info.failedNumber.put(uKey, dataLen);
						}
						
						Settings.flagsByName.put(uKey, true);
						addField(domain, uKey, dataLen, info, type);
					}
				}
			}
		}
		catch (Exception e) 
		{
			AnalysisLog.error(tag(), "public void doHTTPInfo():", e);
		}
	}
	
	/**
	 * Per-type sums are kept only for domains whose Settings.lock name, cut at the last "_", has a Settings.stringIntegerMap3
	 * count above 1. For example, "abc_3" is looked up as "abc". A name with no "_" past its first
	 * character is used whole.
	 */
	public void addField(String mainKey, String key, int dataLen, TaskStatistics info, int type)
	{
		String n = Settings.lock.get(mainKey);
		if(n != null)
		{
			String n2 = null;
			int ind = n.lastIndexOf("_");
			
			if(ind > 0)
				n2 = n.substring(0, ind);
			else
				n2 = n;
			
			Integer num = Settings.stringIntegerMap3.get(n2);
			
			if(num == null || num <= 1)
				return;
		
			HashMap<String, Integer> subInfo = info.agentFailedNumber.get(type);
			if(subInfo == null)
			{
				subInfo = new HashMap<String, Integer>();
				info.agentFailedNumber.put(type, subInfo);
			}
			
			Integer number = subInfo.get(key);
			if(number == null)
				subInfo.put(key, dataLen);
			else
				subInfo.put(key, dataLen+number);
		}
	}
	
	/**
	 * Replaces Settings.lock with a map of only the domains seen in this load. It also turns each successNumber into
	 * totalNumber minus the summed lengths.
	 */
	public void finish()
	{
		HashMap<String, String> mainScriptsMapTemp = new HashMap<String, String>();
		Iterator<Entry<String, ArrayList<TaskStatistics>>> its = Settings.listsByName.entrySet().iterator();
		while(its.hasNext())
		{
			Entry<String, ArrayList<TaskStatistics>> next = its.next();
			
			mainScriptsMapTemp.put(next.getKey(), Settings.lock.get(next.getKey()));
			
			ArrayList<TaskStatistics> list = next.getValue();
			int size = list.size();
			for(int t = 0; t < size; t++)
			{
				TaskStatistics info = list.get(t);
				info.successNumber = info.totalNumber-info.successNumber;
				info.computePercentiles();
			}
		}
		
		Settings.lock = mainScriptsMapTemp;
	}
	
	/**
	 * Slot 0 has an empty name, and any index above 8 maps to "other".
	 */
	public String typeName(int t)
	{
		if(t == 0)
			return "";
		else if(t == 1)
			return "time";
		else if(t == 2)
			return "tcp";
		else if(t == 3)
			return "asset";
		else if(t == 4)
			return "file";
		else if(t == 5)
			return "serverTcp";
		else if(t == 6)
			return "dns";
		else if(t == 7)
			return "tls";
		else if(t == 8)
			return "callJava";
		
		return "other";
	}
	
	public String tag() {
		return "PET66";
	}
}
