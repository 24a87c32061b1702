/*
 * Samples file-system usage for one path through SystemEnv.sigar and turns the difference between
 * two samples into per-second rates. The constructor stores the first sample as previous unless
 * SystemEnv.testType is set. Each cycle calls updateUsage, reads the rates, then calls
 * saveSnapshot so that current becomes the baseline for the next interval.
 */
package telleRa;

import org.hyperic.sigar.FileSystemUsage;

public class DiskInfo {
	public FileSystemUsage current;
	public FileSystemUsage previous=null;
	public String path ;
	
	public DiskInfo(String path){	
		try{
			this.path=path;
			if (SystemEnv.testType!=null){
				return;
			}
			previous=SystemEnv.sigar.getFileSystemUsage(path);
		}catch (Exception e){
			LogHelper.logError(getTag(),"void getNewCpuInfo():",e);
		}
	}
	
	public DiskInfo(String path,String test){
		this.path=path;
	}

	/**
	 * 更新数据
	 */
	public void updateUsage(){
		try{
			current=SystemEnv.sigar.getFileSystemUsage(path);
		}catch (Exception e){
			LogHelper.logError(getTag(),"void getNewCpuInfo():",e);
		}
	}
	
	public int getDiskQueue(){
		// Reads only current, so updateUsage must have run first.
		return (int)current.getDiskQueue();
	}
	
	/**
	 * 返回磁盘读取速度
	 * @return round((读取字节数-上次读取字节数)/(单位*间隔秒数))
	 */
	public int getDiskReadRate(){
		// Byte rates are also divided by SystemEnv.rateDivisor; the count rates below are divided
		// by the interval only.
		return Math.round((current.getDiskReadBytes()-previous.getDiskReadBytes())/(SystemEnv.rateDivisor*SystemEnv.intervalSeconds));
	}
	
	public int getDiskReadsRate(){
		return Math.round((current.getDiskReads()-previous.getDiskReads())/SystemEnv.intervalSeconds);
	}
	
	public int getDiskWriteRate(){
		return Math.round((current.getDiskWriteBytes()-previous.getDiskWriteBytes())/(SystemEnv.rateDivisor*SystemEnv.intervalSeconds));
	}
	
	public int getDiskWritesRate(){
		return Math.round((current.getDiskWrites()-previous.getDiskWrites())/SystemEnv.intervalSeconds);
	}
	
	
	
	
	public void saveSnapshot(){
		previous=current;
		
	}
		
	
	public String getTag(){
		return "PET10";
	}

}
