/*
 * Holds the latest SIGAR CPU, memory and state snapshots for one process id and derives rounded
 * figures from them. The constructor takes a memory snapshot to seed the page-fault baseline. Each
 * refresh call replaces its own snapshot; on failure it logs and keeps the previous one. Getters
 * read the snapshots as they stand, so cpu and state must be refreshed before their getters are
 * used.
 */
package telleRa;

import org.hyperic.sigar.ProcCpu;
import org.hyperic.sigar.ProcMem;
import org.hyperic.sigar.ProcState;

public class ProcessSampler {
    public ProcCpu cpu;
    public ProcMem mem;
    public ProcState state;
    public long lastPageFaults = 0;

    public long pid;
    
    public ProcessSampler(long pid) {
        try {
            this.pid = pid;
            mem = SystemState.sigar.getProcMem(pid);
            lastPageFaults = mem.getPageFaults();
        }
        catch (Exception e) {
            LogUtil.error(tag(),"void meth4():", e);  
        }
    }
    
    public void refreshCpu() {
        try {
            cpu = SystemState.sigar.getProcCpu(pid);
        }
        catch (Exception e) {
            LogUtil.error(tag(),"void meth5():", e);  
        }
    }
    
    public void refreshMem() {
        try {
            mem = SystemState.sigar.getProcMem(pid);
        }
        catch (Exception e) {
            LogUtil.error(tag(),"void meth6():", e);  
        }
    }
    
    public void refreshState() {
        try {
            state = SystemState.sigar.getProcState(pid);
        }
        catch (Exception e) {
            LogUtil.error(tag(),"void meth7():", e);  
        }
    }

    public int getCpuPercent() {
        // SIGAR gives the percent as a fraction, so 0.253 reports as 25.
        return (int)Math.round(cpu.getPercent()*100);
    }
    
    public int getSysCpu() {
        long total = cpu.getTotal();
        if (total == 0) {
            return 0;
        }
        // Splits the process percent by the system share of total CPU time, e.g. percent 0.5, sys
        // 200 and total 1000 give 0.5*200*100/1000 = 10.
        long base = (long)Math.round(cpu.getPercent()*cpu.getSys()*100/total);
        return (int)base;
    }
    
    public int getUserCpu() {
        long total = cpu.getTotal();
        if (total == 0) {
            return 0;
        }
        long base = (long)Math.round(cpu.getPercent()*cpu.getUser()*100/total);
        return (int)base;
    }
    
    public int getMemMb() {
        return (int)Math.round(mem.getSize()/SystemState.MEGABYTE);
    }
    
    // page faults since the previous call, per reporting interval
    public int getPageFaultRate() {
        // Integer division of the new faults by the interval in seconds, e.g. 150 new faults over
        // interval 2 gives 75; the baseline then moves, so a second call without refreshMem in
        // between returns 0.
        int temp = (int)Math.round((mem.getPageFaults()-lastPageFaults)/SystemState.interval);
        lastPageFaults = mem.getPageFaults();
        return temp;
    }
    
    public int getThreadCount() {
        return (int)state.getThreads();
    }
    public static void main(String[] args) throws Exception {
        boolean start = true;
        
        while(true) {
            long start0 = System.nanoTime();
            ProcessSampler pt = new ProcessSampler(4l);
            Thread.sleep(1000);
            start = !start;
        }
    }

    public String tag() {
        return "PET11";
    }
}
