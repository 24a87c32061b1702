package telleRa;

import com.monitor.oshi.MyVirtualMemory;

public class SwapInfo extends SwapInfoBase{

	MyVirtualMemory virtualMemory;
	
	public SwapInfo(){
		try{
			MyVirtualMemory current=SystemEnv.hardware.getVirtualMemory();
			lastPagesIn=current.getSwapPagesIn();
			lastPagesOut=current.getSwapPagesOut();
			
		}catch (Exception e){
			LogUtil.writeLog(getTag(),"void PET24():",e);
		}
	}
	
	public long swapPagesIn,swapPagesOut;
	@Override
	public void update() {
		try{
			virtualMemory=SystemEnv.hardware.getVirtualMemory();
			swapPagesIn=virtualMemory.getSwapPagesIn();
			swapPagesOut=virtualMemory.getSwapPagesOut();
		}catch (Exception e){
			LogUtil.writeLog(getTag(),"void getNewSwapInfo():",e);
		}
	}
	
	
	public int getPagesIn(){
		return Math.round(swapPagesIn/SystemEnv.MegaBytes);
	}
	
	
	public int getPagesInRate(){
		long tempRxByte=swapPagesIn-lastPagesIn;
		if (tempRxByte>0) return Math.round(tempRxByte/SystemEnv.rateDivisor);
		else return 0;
	}

	
	public int getPagesOut(){
		return Math.round(swapPagesOut/SystemEnv.MegaBytes);
	}
	
	public int getPagesOutRate(){
		long tempRxByte=swapPagesOut-lastPagesOut;
		if (tempRxByte>0) return Math.round(tempRxByte/SystemEnv.rateDivisor);
		else return 0;
	}
	
	
	public int getFreeSize(){
		return (int)((virtualMemory.getSwapTotal()-virtualMemory.getSwapUsed())/SystemEnv.MegaBytes);
	}
	
	public int getTotalSize(){
		return (int)(virtualMemory.getSwapTotal()/SystemEnv.MegaBytes);
	}
	
	public int getUsedSize(){
		return (int)(virtualMemory.getSwapUsed()/SystemEnv.MegaBytes);
	}
	
	public int getUsedPercent(){
		return Math.round(virtualMemory.getSwapUsed()*100.0F/virtualMemory.getSwapTotal());
	}
	
	
	public long getFreePercent(){
		return Math.round((virtualMemory.getSwapTotal()-virtualMemory.getSwapUsed())*100.0F/virtualMemory.getSwapTotal());
	}
	


	public void saveSnapshot(){
		lastPagesIn=swapPagesIn;
		lastPagesOut=swapPagesOut;
		
	}
	
	public String getTag(){
		return "PET24";
	}

}
