/*
 * Defines the base for a script run by a load agent: a subclass supplies initialize, doJAVA, send,
 * receive and destroy, and the agent calls runJAVA for each invocation with a user index. Counter,
 * transaction, log and stop methods forward to the host when one is set and otherwise do nothing,
 * so a script also runs without a host.
 */
package telleRa;

import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractTelleRa {
    public String result = null;

    /**
     * Static, so one value is shared by every instance and subclass loaded by the same class
     * loader.
     */
    public static String scripterName = "1";

    /**
     * Zero until the first runJAVA call, then overwritten before each doJAVA so that doJAVA sees
     * the current user's index.
     */
    public long userIndex = 0L;

    /**
     * The load agent's user running this script, set by the agent; the hooks below report to it.
     */
    public AbstractTelleRa host = null;

    public abstract void initialize(ConcurrentHashMap<String, String> parameterMap,byte[] content,int length)throws Exception;

    public String runJAVA(ConcurrentHashMap<String, String> parameterMap,long userIndex)throws Exception {
        this.userIndex = userIndex;
        return doJAVA(parameterMap);
    }

    public abstract String doJAVA(ConcurrentHashMap<String, String> parameterMap)throws Exception;

    public abstract byte[] send(byte[] content,int length,ConcurrentHashMap<String, String> parameterMap, String tips)throws Exception;

    public abstract byte[] receive(byte[] content,ConcurrentHashMap<String, String> parameterMap, String tips)throws Exception;

    public abstract void destroy()throws Exception;

    // Reporting and control hooks; no-ops unless a host runs the script
    public void log(String log){if(host!=null)host.log(log);}
    /**
     * Returns true even without a host, unlike the forwarding hooks, so only an override turns
     * logging off.
     */
    public boolean isLog(){return true;}
    public void logFile(String log){}

    /**
     * This and the global, report and detail hooks below stay empty even when a host is set, so
     * calls to them have effect only through an override.
     */
    public void getParameterLoop(String name,int loopTimes){}

    public void createGlobal(int total, ConcurrentHashMap<String,String> parameterMap){}
    public void createGlobal(){}
    public void destoryGlobal(){}
    public void beginSendForReport(String tips,String content){}
    public void beginSendForReport(String tips,byte[] content){}
    public void endSendForReport(int type){}
    public void beginReceiveForReport(boolean create,String tips){}
    public void firstBufferForReport(){}
    public void endReceiveForReport(String content,int length,int type){}
    public void endReceiveForReport(byte[] content,int length,int type){}

    public void createDetailInfo(String tips,int type){}

    /**
     * Each counter passes its arguments unchanged; if the host has its own host, the call climbs
     * the chain until an instance without one ends it.
     */
    public void increaseRequestTimes(){if(host!=null)host.increaseRequestTimes();}
    public void increaseResponseTimes(){if(host!=null)host.increaseResponseTimes();}
    public void increaseResponseTimes(int resultRows){if(host!=null)host.increaseResponseTimes(resultRows);}
    public void increaseTotalThroughput(int size){if(host!=null)host.increaseTotalThroughput(size);}
    public void increaseUpTotalThroughput(int size){if(host!=null)host.increaseUpTotalThroughput(size);}
    public void increaseTransactionTime(int transactionTime,String transactionName){if(host!=null)host.increaseTransactionTime(transactionTime,transactionName);}

    public void increaseTcpSuccessTimes(long takesTime){if(host!=null)host.increaseTcpSuccessTimes(takesTime);}
    public void increaseTcpCloseTimes(){if(host!=null)host.increaseTcpCloseTimes();}
    public void increaseTcpFailedTimes(){if(host!=null)host.increaseTcpFailedTimes();}

    /**
     * Both stop checks report false unless overridden or the host stops, so a loop that polls them
     * runs until its own condition or the run's stop ends it.
     */
    public boolean isQuickStop(){return host!=null&&host.isQuickStop();}
    public boolean isStop(){return host!=null&&host.isStop();}

    /**
     * Empty even with a host, so a rendezvous never blocks here.
     */
    public void doRendezvous(String name){}

    public void doStartTransaction(String name){if(host!=null)host.doStartTransaction(name);}
    public void doEndTransaction(String name, boolean success){if(host!=null)host.doEndTransaction(name,success);}
}
