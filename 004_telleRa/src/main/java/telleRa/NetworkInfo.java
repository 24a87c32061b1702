/*
 * Samples one network interface through SystemEnv.sigar and reports each counter's change over
 * SystemEnv.intervalSeconds as an int rate. The constructor stores the first sample as previous,
 * skipping it when SystemEnv.testType is set. updateStat fills current, the rate getters compare
 * the two samples, and saveSnapshot moves current into previous for the next cycle.
 */
package telleRa;

import org.hyperic.sigar.NetInterfaceStat;

public class NetworkInfo {
	
	public NetInterfaceStat current;
	public NetInterfaceStat previous=null;
	public String name;
	public NetStats counters;
	public NetStats secondCounters;

	
	public NetworkInfo(String name){	
		try{
			this.name=name;
			if (SystemEnv.testType!=null){
				return;
			}
			previous=SystemEnv.sigar.getNetInterfaceStat(name);
		}catch (Exception e){
			LogHelper.logError(getTag(),"void PET18():",e);
		}
	}
	
	/**
	 * Takes no sample and only creates the two NetStats holders, which the other constructor
	 * leaves null.
	 */
	public NetworkInfo(String name,String test){
		this.name=name;
		secondCounters=new NetStats();
		counters=new NetStats();
	}
	
	/**
	 * 更新数据
	 */
	public void updateStat(){
		try{
			current=SystemEnv.sigar.getNetInterfaceStat(name);
		}catch (Exception e){
			LogHelper.logError(getTag(),"void getNewNetworkInfo():",e);
		}
	}

	
	public int getRxByteRate(){
		// Byte rates are also divided by SystemEnv.rateDivisor; packet, drop and error rates are
		// per second only.
		return Math.round((current.getRxBytes()-previous.getRxBytes())/(SystemEnv.rateDivisor*SystemEnv.intervalSeconds));
	}
	
	public int getRxPacketRate(){
		return Math.round((current.getRxPackets()-previous.getRxPackets())/(SystemEnv.intervalSeconds));
	}
	
	public int getTxByteRate(){
		return Math.round((current.getTxBytes()-previous.getTxBytes())/(SystemEnv.rateDivisor*SystemEnv.intervalSeconds));
	}
	
	public int getTxPacketRate(){
		return Math.round((current.getTxPackets()-previous.getTxPackets())/(SystemEnv.intervalSeconds));
	}
	
	public int getRxDroppedRate(){	
		return Math.round((current.getRxDropped()-previous.getRxDropped())/(SystemEnv.intervalSeconds));
	}
	
	public int getRxErrorRate(){
		return Math.round((current.getRxErrors()-previous.getRxErrors())/(SystemEnv.intervalSeconds));
	}
	
	public int getTxDroppedRate(){		
		return Math.round((current.getTxDropped()-previous.getTxDropped())/(SystemEnv.intervalSeconds));
	}
	
	public int getTxErrorRate(){		
		return Math.round((current.getTxErrors()-previous.getTxErrors())/(SystemEnv.intervalSeconds));
	}
	
	
	
	public void saveSnapshot(){
		previous=current;
		
	}
		
	
	public String getTag(){
		return "PET18";
	}
	

}
