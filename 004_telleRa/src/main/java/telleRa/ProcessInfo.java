/*
 * Wraps one process id and pulls its CPU, memory and state figures from SystemEnv.sigar on demand.
 * Each update method refreshes only its own snapshot field, and each getter reads that field, so a
 * getter called before its update meets a null field. The page-fault baseline is taken at
 * construction and moves forward on every getPageFaultRate call.
 */
package telleRa;

import org.hyperic.sigar.ProcCpu;
import org.hyperic.sigar.ProcMem;
import org.hyperic.sigar.ProcState;

public class ProcessInfo {
	
	public ProcCpu procCpu;
	public ProcMem procMem;
	public ProcState procState;
	public long lastPageFaults=0;
	
	public long pid;	
	public ProcessInfo(long pid){
		try{
			this.pid=pid;
			if (SystemEnv.testType!=null){
				return;
			}
			procMem=SystemEnv.sigar.getProcMem(pid);			
			 lastPageFaults=procMem.getPageFaults();
		}catch (Exception e){
			LogHelper.logError(getTag(),"void PET25():",e);
		}
	}
	/**
	 * Fetches nothing, unlike the long constructor, so lastPageFaults stays 0.
	 */
	public ProcessInfo(String pid){
		this.pid=Long.valueOf(pid);
		
	}
		
	/**
	 * 更新数据
	 */
	public void updateCpu(){
		try{			
			procCpu=SystemEnv.sigar.getProcCpu(pid);

		}catch (Exception e){
			LogHelper.logError(getTag(),"void getNewProcCpu():",e);
		}
	}
	
	public void updateMem(){
		try{
			procMem=SystemEnv.sigar.getProcMem(pid);

		}catch (Exception e){
			LogHelper.logError(getTag(),"void getNewProcMem():",e);
		}
	}
	
	public void updateState(){
		try{
			procState=SystemEnv.sigar.getProcState(pid);

		}catch (Exception e){
			LogHelper.logError(getTag(),"void getNewProcState():",e);
		}
	}
	
	/**
	 * 取进程的CPU占用率
	 * @return 返回进程的CPU占用率
	 */
	public int getCpuPercent(){
		return (int)Math.round(procCpu.getPercent()*100);
	}
	
	public int getSysCpuPercent(){
		long tot=procCpu.getTotal();
		if (tot==0) return 0;
		// Splits the process CPU percent by the share of system time in total time. For example,
		// percent 0.5, sys 200 and total 1000 give 10; a total of 0 returns 0 instead of dividing.
		return (int)Math.round(procCpu.getPercent()*procCpu.getSys()*100/tot);
	}
	
	public int getUserCpuPercent(){
		long tot=procCpu.getTotal();
		if (tot==0) return 0;
		return (int)Math.round(procCpu.getPercent()*procCpu.getUser()*100/tot);
	}
	

	
	//------------------进程Mem---------------------
	public int getMemorySize(){
		return Math.round(procMem.getSize()/SystemEnv.MegaBytes);
	}
	
	public int getPageFaultRate(){
		// A second call without updateMem returns 0, because the baseline has already moved to the
		// same reading.
		int result=Math.round((procMem.getPageFaults()-lastPageFaults)/SystemEnv.intervalSeconds);
		lastPageFaults=procMem.getPageFaults();
		return result;
	}
	



	
	

	public int getThreadCount(){
		return (int)procState.getThreads();
	}
	
	public static void main(String[] args) throws Exception {
		long cpu=0;
		Boolean firstRun=true;				
		
		
		while (true){
			cpu=System.nanoTime();

			ProcessInfo pi=new ProcessInfo(4);
			Thread.sleep(1000);	
			firstRun=!firstRun;
		}
	}
	

	public String getTag(){
		return "PET25";
	}

}
