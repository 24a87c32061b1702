package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Reads length-prefixed records from <fileName>/<ns>_webInfo. Range mode keeps entries within the
 * limits; the other mode counts entries per second.
 */
public class WebSampleReader extends ReaderTask
{
    ArrayList<TimeSums> samples=null;
    ArrayList<TimeSums> pendingSamples=null;
    TaskStatistics filter; 
    SampleStats collector=new SampleStats(); 
    boolean rangeMode=true;
    int lowerLimit;
    int upperLimit=Integer.MAX_VALUE;
    int remaining=Integer.MAX_VALUE;
    int groupSize=1;
    int groupCount=0;
             
	public WebSampleReader(String ns,String fileName,long startTime,TaskStatistics filter,boolean rangeMode) 
	{
		try
		{
		File file = new File(fileName + "/" + ns + "_webInfo");
		// A missing file leaves input null, and run then returns without reading.
		if (!file.exists())
		{
		 return;
		}
		this.filter=filter;
		this.rangeMode=rangeMode;

		input = new FileInputStream(file);
		fileLength=file.length();
		bytesRead = 0;
		this.minIndex=MonitorState.activeCount;
		// maxIndex is replaced only by a positive value.
		if(MonitorState.readyCount>0)
		  this.maxIndex=MonitorState.readyCount;

		} 
		catch (Exception e)
		{
			AnalysisLog.error(logTag(),"", e);
		}
	}
    //----------------------------------------
    public void configure(int minSecond,int maxSecond,int lower,int upper,int top,long diffTime,int groupSize)
    {
    	// Must be called before run, because samples is created here. top caps the number of
    	// samples; remaining counts down, and reading stops at 0.
    	this.remaining=top;
    	this.minIndex=minSecond;
    	// Upper bounds apply only when greater than the lower ones; otherwise Integer.MAX_VALUE
    	// stays.
    	if(maxSecond>minSecond)
    	  this.maxIndex=maxSecond; 
    	this.lowerLimit=lower;
        if(upper>lower)
           this.upperLimit=upper; 
       if(this.rangeMode&&diffTime > top) //多步抽样且数量较多
       {  
          // A groupSize of 0 becomes 1, so the later groupCount%groupSize never divides by zero.
          if(groupSize==0) 
            groupSize=1;
          this.groupSize=groupSize;
        }
    	// Initial capacity is min(diffTime, top).
    	int initSize=diffTime>top?top:(int)diffTime;
    	samples=new ArrayList<TimeSums>(initSize);
    }
    //----------------------------------------
    public void run() 
    {
      if(input == null) 
    	return;
	  
      readRecords();  
      close();
      stopped = true;
    }
    //----------------------------------------     
    public void readRecords() 
	{
	   try
	   {
		TimeSums ds=new TimeSums(),group=new TimeSums();
		byte[] l = new byte[4];
		int second=0;
		long startHour = 0;
		// Each record is a 4-byte length followed by that many bytes; a header shorter than 4
		// bytes ends the loop.
		while(bytesRead<fileLength&&!stopped&&input.read(l)>=4)
		{
			int recordlen = ByteFileUtil.getValue(l, 0, 4);
			byte[] r = new byte[recordlen];
			input.read(r);
			MonitorState.addTotalBytes(4 + recordlen);
			bytesRead += (4 + recordlen);

			second=ByteFileUtil.getValue(r,2,4);
			// Records are taken in ascending second order: earlier ones are skipped and the first
			// one past maxIndex ends reading.
			if(second<this.minIndex)
			    continue;
			else if(second>this.maxIndex)
			  break;
			
           // Entries start at offset 27 of the record.
           long packTime=ByteFileUtil.getLong(r,6);
                // 每个条目占24字节，只处理与过滤器索引匹配的第一条
                for(int x = 27; x < r.length; x += 24)
                {
                    int index = ByteFileUtil.getValue(r, x, 2);
                    if(index == this.filter.getIndex())
                    {                                             
                      TranRecord erecord = new TranRecord();
                    	
                      erecord.okCount = index;
                      x += 2;
                      // The top two bits go to failCount (0 to 3) and the low six to level; 0xC5 gives 3
                      // and 5.
                      erecord.failCount = (r[x] & 0xc0) / 64; 
                      erecord.level = r[x] & 0x3f; 
                      x += 1;
                      erecord.sampleCount = ByteFileUtil.getValue(r, x, 3);
                      x += 3; 
                      erecord.totalTime = ByteFileUtil.getValue(r, x, 3); 
                      x += 3; 
                      erecord.minTime = ByteFileUtil.getValue(r, x, 3); 
                      x += 3; 
                      erecord.maxTime = ByteFileUtil.getValue(r, x, 3);
                      x += 3;
                      erecord.sumTime = ByteFileUtil.getValue(r, x, 3); 
                      x += 3; 
                      
                      TimeSums webinfo=new TimeSums();
                    
                      webinfo.sum5 =  erecord.sampleCount;
                      // sum4 and sum2 may be negative; sum3 and sum1 are clamped to 0.
                      webinfo.sum4 =  erecord.minTime - erecord.totalTime;
                    
                      webinfo.sum3 =  erecord.maxTime- erecord.minTime;
                      if(webinfo.sum3 < 0)
                        webinfo.sum3 = 0;
                    
                      webinfo.sum2 = erecord.sumTime - erecord.maxTime;
                     
                      // With maxTime == 0 the total ends at minTime, otherwise at sumTime. For example,
                      // totalTime=100, minTime=250, sampleCount=20 gives 170.
                      if(erecord.maxTime==0)
        	            webinfo.sum1 = erecord.minTime - erecord.totalTime + erecord.sampleCount;
                      else
        	            webinfo.sum1 = erecord.sumTime - erecord.totalTime + erecord.sampleCount;
                      if(webinfo.sum1 < 0)
        	          webinfo.sum1 = 0;
                    
                      if(this.rangeMode) 
                      {
                    	 if(webinfo.sum1>=this.lowerLimit&&webinfo.sum1<=this.upperLimit)
                    	 {
                    	   // The packTime offset is divided by 1000000 in long arithmetic, so
                    	   // remainders are dropped; totalTime=500 with an offset of 3000000 gives
                    	   // 0.503.
                    	   webinfo.ratio=(erecord.totalTime*1f+(packTime-MonitorState.startTime)/1000000)/1000f;  
                     	   if(erecord.level!=0) //跳过多步抽样
                    	   {	
                    		 // Entries kept here still count against remaining.
                    		 if(pendingSamples==null)
                    		   pendingSamples= new ArrayList<TimeSums>(this.samples.size()/4);
                    	     this. pendingSamples.add(webinfo);
                    	     this.remaining--;
                    	   }
                    	   else
                    	   {
                    	     this.groupCount++;
                    	     if(this.groupSize==1)
                    	     {  
                    	       this.samples.add(webinfo);
                       	       this.collector.add(webinfo);
                     	       this.remaining--;
                    	     }
                    	     else if(this.groupCount%this.groupSize==0)
                    	     {
                    		   group.add(webinfo);
                    		   group.divide(this.groupSize);
                       	       this.samples.add(group);    
                       	       this.collector.add(group);
                     	       this.remaining--;
                    	       group=new TimeSums();
                    	     }
                    	     else
                    	     {
                    	       if(group.ratio==0) 
                    	         group.ratio=webinfo.ratio;
                  	           group.add(webinfo);
                    	     }
                    	   }
                     	   // Sets stopped so the while loop ends after this record.
                     	   if(remaining==0)
                       		  stopped=true;
                    	 }
                    	 // In range mode only the first matching entry is used, even when it is
                    	 // outside the limits.
                    	 break;//不检索多条记录
                      }
                                            
                      // The first match opens the first bucket; its second is totalTime/1000 plus the
                      // record's second.
                      if(startHour==0&&ds.sum1==0)
                      {
                	     startHour=erecord.totalTime/1000+second;
                         ds.ratio=(int)startHour;
                	     ds.sum1++;
                	     break;
                      }
               
                      long secondValue=erecord.totalTime/1000+second;
                      // A later second closes the current bucket into samples and opens a new one
                      // with count 1.
                      if(secondValue-startHour>0)
                      { 
                        this.samples.add(ds);
                        this.collector.add(ds);  
                        remaining--;
                          if(remaining==0)
                      	  {
                             stopped=true;
                             break;
                      	  } 
                          ds= new TimeSums();
                          ds.ratio=(int)secondValue;
                          ds.sum1=1;
                          startHour=secondValue;
                    	  break;
                      }
                      else if(secondValue==startHour)
                	     ds.sum1++;
                      else  //早于当前秒：并入已有样本或按序插入
                      {
                    	   // Searches from the end; if no bucket has this second, a new one is
                    	   // inserted after the last smaller second, so samples stays in ascending
                    	   // order.
                    	   boolean find=false;
                    	   for(int i=samples.size()-1;i>=0;i--)
                    	   {
                    		   TimeSums p= samples.get(i);
                    		   if(p.ratio==secondValue)
                    		   {
                                   find=true;
                    			   p.sum1++;
                    			   break;
                    		   }		   
                    	   }//for
                    	   if(!find) 
                    	   {
                            int i=samples.size()-1;
                            for(;i>=0;i--)
                    	       if(samples.get(i).ratio<secondValue)
                    		      break;
                    	    
                             TimeSums p=new TimeSums();
                             p.ratio=(int)secondValue;
                             p.sum1=1;
                             samples.add(i+1, p);
                  	     }//if
                      }//if  
                      break;
                   }//if
                }//for
		}//while
		
	   // The open bucket is added only outside range mode, and only while remaining is above 0.
	   if(ds!=null&&ds.ratio>0&&!this.rangeMode&&this.remaining>0)	   
	     this.samples.add(ds);
	   }
	   catch(Exception e)
	   {
	       AnalysisLog.error(logTag(),"", e);
	   }
	}
	//---------------------------------------------------
	public void close() 
	{
      try
	   {
		if(input != null) 
		  input.close();
	   } 
	   catch (Exception e)
	   {
		AnalysisLog.error(logTag(),"", e);
	   }
	}
	//---------------------------------------------------
	public String logTag()
	{
	  return "PET84";
	}
}
