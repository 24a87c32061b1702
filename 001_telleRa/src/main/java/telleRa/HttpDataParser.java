package telleRa;

import java.util.HashMap;
import java.util.Map;

public class HttpDataParser
{
    
    public HashMap<String, TaskResult> results = new HashMap<String, TaskResult>();
    
    HashMap<String, byte[]> rawData = LogWriter.filterData;
    
    /**
     * 逐个数据文件解析网络数据，并按服务名和地址uid汇总
     */
    public HashMap<String, TaskResult> parse()
    {    
	byte[] bb = new byte[2];  //临时缓冲区
	byte[] bb2 = new byte[4];  //临时缓冲区
	
	//逐个数据文件解析
        for (Map.Entry<String, byte[]> entry : rawData.entrySet())
        {
            
             //分服务来解析
             String fileName = entry.getKey();
             
             String tempStr = AgentIndexThread.agentNames.get(fileName);
	 
	     //指定了服务时，只解析该服务的数据文件
             if ( RunControllerFrame.savedPath == null || (tempStr != null && tempStr.equals(RunControllerFrame.savedPath)) ) 
             {
        	 if ( RunControllerFrame.savedPath == null && tempStr != null && tempStr.indexOf("@") > 0 )
        	 {
        	     //服务名称中含@时，只取@之前的部分
        	     parseEntry(entry.getValue(), bb, bb2, tempStr.substring(0, tempStr.indexOf("@")) );
        	     
        	     continue;
        	 }
 
                parseEntry(entry.getValue(), bb, bb2, tempStr);
             }
        }
            
        //计算差值
        computeDiffs();
        
        return results;
    }
    
    
    /**
     * 解析一个数据文件的内容，从buf的第1个字节开始
     */
    public void parseEntry(byte[] buf, byte[] bb, byte[] bb2, String serviceName)
    {    
	 
	 try
	 {
	     HashMap serviceInfoHash;
	     ResourceInfo serviceInfo;
	     
	     int offset = 1;
	     while (offset < buf.length)
	     {
		 int servicUid = buf[offset] & 0xFF;
		 offset++;
		 
		 //有多个站点信息时，先按服务名加编号查找
		 if ( ControllerTaskTableModel.extraRows.size() > 1 )
		 {
		     serviceInfoHash = LogWriter.urlIndexObjects.get( serviceName + "_" + servicUid );
		     
		     //找不到时按编号取默认值
		     if (serviceInfoHash == null)
		     {
			 serviceInfoHash = LogWriter.urlIndexObjects.get(String.valueOf(servicUid));
		     }
		 }
		 else
		 {
		     serviceInfoHash = LogWriter.urlIndexObjects.get(String.valueOf(servicUid));
		 }

		 while (offset < buf.length)
		 {
		     //地址uid
		     int addrUid = ByteFileUtil.getValue(buf, offset, 2);
		     
		     if ( addrUid > 65000 )
		     {
			 //enough for one uid!  go to next service
			 offset++;  //skip one splitting char
			 break;
		     }
		     
		     offset += 2;
		     
		     String entryKey = serviceName + "_" + addrUid;
		     
		     //按服务名和地址uid汇总
		     TaskResult tempEntry = results.get(entryKey);
		     
		     if (tempEntry == null)
		     {
			 tempEntry = new TaskResult();
			 results.put(entryKey, tempEntry);
			 
			 //查找地址uid对应的信息
			 serviceInfo = (ResourceInfo) serviceInfoHash.get(addrUid);
			 if (serviceInfo != null)
			 {
			     tempEntry.index = addrUid;
			     tempEntry.taskDes = serviceName;
			     
			     //取最后一个`之前的部分
			     int pos = serviceInfo.url.lastIndexOf("`");
			     
			     if (pos > 0)
			     {
				 tempEntry.url = serviceInfo.url.substring(0, pos);
			     }
			     else
			     {
				 tempEntry.url = serviceInfo.url;
			     }

			     tempEntry.host = serviceInfo.url;
			     tempEntry.httpType = serviceInfo.category;
			 }
		     }
		     else
		     {
		         //重复出现次数
			 tempEntry.weight++;
		     }

		     //开始解析数据
		     int tempInt;
		     
		     //读取4个计数
		     int maxType = 4;
		     
		     for(int i=0; i<maxType; i++)
		     {
        			 tempInt = ByteFileUtil.getValue(buf, offset, 4);
        			 offset += 4;
        			 
        			 if (tempInt != 0)
        			 {
        			         Integer tempNumber = tempEntry.failedNumber.get( String.valueOf(i) );
        			
        			         if (tempNumber != null)
        			         {
        			             tempEntry.failedNumber.put( String.valueOf(i), (tempNumber + tempInt) );
        			         }
        			         else
        			         {
        			             tempEntry.failedNumber.put( String.valueOf(i), tempInt);
        			         }
        			 
        			         //累计所有计数
        			         tempEntry.successNumber += tempInt;
        			 }
		     }

		     //计数3累加到4下
		     if (tempEntry.failedNumber.get("3") != null)
		     {
			 tempEntry.failedNumber.put("4", tempEntry.failedNumber.get("3") + tempEntry.failedNumber.getOrDefault("4", 0));
			 tempEntry.failedNumber.remove("3");
		     }

		     tempEntry.totalNumber += ByteFileUtil.getLong(buf, offset);
		     
		     offset += 8;
		     
		     tempEntry.totalTime += ByteFileUtil.getLong(buf, offset);

		     offset += 8;

		     //读取最大值
		     tempInt = ByteFileUtil.getValue(buf, offset, 4);
		     offset += 4;
		     
		     if ( tempInt > tempEntry.maxTime )
		     {
			 tempEntry.maxTime = tempInt;
		     }

		     //读取最小值
		     tempInt = ByteFileUtil.getValue(buf, offset, 4);
		     offset += 4;
		     
		     if ( tempInt < tempEntry.minTime )
		     {
			 tempEntry.minTime = tempInt;
		     }
		     
		     tempEntry.failTime += ByteFileUtil.getLong(buf, offset);
		     
		     offset += 8;

		     //读取最大值
		     tempInt = ByteFileUtil.getValue(buf, offset, 4);
		     offset += 4;
		     
		     if ( tempInt > tempEntry.failMaxTime )
		     {
			 tempEntry.failMaxTime = tempInt;
		     }

		     //读取最小值
		     tempInt = ByteFileUtil.getValue(buf, offset, 4);
		     offset += 4;
		     
		     if ( tempInt < tempEntry.failMinTime )
		     {
			 tempEntry.failMinTime = tempInt;
		     }
		     
		     //只取第一次的值
		     if ( tempEntry.rtTemp <= 0 )
		     {
		         tempEntry.rtTemp = ByteFileUtil.getValue(buf, offset, 4);
		     }
		     
		     offset += 4;
		     
		     for(int i=0; i<2; i++)
		     {
        			 //读取两个值
			 tempEntry.percentTime[i] = ByteFileUtil.getValue(buf, offset, 4);
			     
			 offset += 4;
		     }

		 } //end while of one uid site
	     }  //end while

	 }   //end try
	 catch (Exception e)
	 {
	     AnalysisLog.error(getName(), "public void doHTTPInfo():", e);
	 }
    }

    
    public void computeDiffs()
    {
        for (Map.Entry<String, TaskResult> entry : results.entrySet())
        {
	        TaskResult tempEntry = entry.getValue();
	        
	        //计算差值
	        tempEntry.successNumber = tempEntry.totalNumber - tempEntry.successNumber;
        }
    }
    
    
    public String getName(){
	return "PET64";
    }
    
}
