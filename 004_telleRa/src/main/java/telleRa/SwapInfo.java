/*
 * Tracks swap use and swap paging through SystemEnv.hardware.getVirtualMemory. The constructor
 * records the starting page-in and page-out counts as lastPageIn and lastPageOut. updateSwap
 * fetches a fresh reading, and the getters report totals in SystemEnv.MegaBytes units or deltas
 * since the baseline. saveSnapshot then moves the baseline forward.
 */
package telleRa;

import com.monitor.oshi.MyVirtualMemory;

public class SwapInfo extends SwapStatsPET26{

	MyVirtualMemory virtualMemory;
	
	public SwapInfo(){
		try{
			MyVirtualMemory current=SystemEnv.hardware.getVirtualMemory();
			lastPageIn=current.getSwapPagesIn();
			lastPageOut=current.getSwapPagesOut();
			
		}catch (Exception e){
			LogHelper.logError(getName(),"void PET24():",e);
		}
	}
	
	public long swapPagesIn,swapPagesOut;
	@Override
	public void updateSwap() {
		try{
			virtualMemory=SystemEnv.hardware.getVirtualMemory();
			swapPagesIn=virtualMemory.getSwapPagesIn();
			swapPagesOut=virtualMemory.getSwapPagesOut();
		}catch (Exception e){
			LogHelper.logError(getName(),"void getNewSwapInfo():",e);
		}
	}
	
	
	public int getPageIn(){
		return Math.round(swapPagesIn/SystemEnv.MegaBytes);
	}
	
	
	public int getPageInDelta(){
		long tempRxByte=swapPagesIn-lastPageIn;
		// Only increases are reported; a zero or negative change gives 0. The delta is divided by
		// SystemEnv.rateDivisor but not by the interval.
		if (tempRxByte>0) return Math.round(tempRxByte/SystemEnv.rateDivisor);
		else return 0;
	}

	
	public int getPageOut(){
		return Math.round(swapPagesOut/SystemEnv.MegaBytes);
	}
	
	public int getPageOutDelta(){
		long tempRxByte=swapPagesOut-lastPageOut;
		if (tempRxByte>0) return Math.round(tempRxByte/SystemEnv.rateDivisor);
		else return 0;
	}
	
	
	public int getFreeSwap(){
		// These read virtualMemory, which stays null until updateSwap succeeds.
		return (int)((virtualMemory.getSwapTotal()-virtualMemory.getSwapUsed())/SystemEnv.MegaBytes);
	}
	
	public int getTotalSwap(){
		return (int)(virtualMemory.getSwapTotal()/SystemEnv.MegaBytes);
	}
	
	public int getUsedSwap(){
		return (int)(virtualMemory.getSwapUsed()/SystemEnv.MegaBytes);
	}
	
	public int getUsedPercent(){
		return Math.round(virtualMemory.getSwapUsed()*100.0F/virtualMemory.getSwapTotal());
	}
	
	
	public long getFreePercent(){
		return Math.round((virtualMemory.getSwapTotal()-virtualMemory.getSwapUsed())*100.0F/virtualMemory.getSwapTotal());
	}
	


	public void saveSnapshot(){
		lastPageIn=swapPagesIn;
		lastPageOut=swapPagesOut;
		
	}
	
	public String getName(){
		return "PET24";
	}

}
