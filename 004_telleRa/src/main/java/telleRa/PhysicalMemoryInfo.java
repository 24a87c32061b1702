/*
 * Reports free and used physical memory, in SystemEnv.MegaBytes units and as percentages, reading
 * SystemEnv.hardware's memory on every call; used means total minus available, so update has
 * nothing to do.
 */
package telleRa;

import oshi.hardware.GlobalMemory;

public class PhysicalMemoryInfo extends PhysicalMemoryBase{
	public void update(){		
	}
	
	public int getFreeSize(){
		return Math.round(SystemEnv.hardware.getMemory().getAvailable()/SystemEnv.MegaBytes);		

	}
	
	public int getFreePercent(){
		GlobalMemory mem=SystemEnv.hardware.getMemory();
		return Math.round((float)mem.getAvailable()*100/mem.getTotal());
	}
	
	public int getUsedSize(){
		GlobalMemory mem=SystemEnv.hardware.getMemory();
		return Math.round((mem.getTotal()-mem.getAvailable())/SystemEnv.MegaBytes);		
	}
	
	public int getUsedPercent(){
		GlobalMemory mem=SystemEnv.hardware.getMemory();
		return Math.round((mem.getTotal()-mem.getAvailable())*100.0F/mem.getTotal());		
	}
	
	public String getTag(){
		return "PET21";
	}
}
