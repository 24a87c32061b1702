package telleRa;

import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractTelleRa {
    public String result = null;

    /**
     * Static, so one value is shared by every subclass instance.
     */
    public static String scripterName = "1";

    public long userIndex = 0L;

    public abstract void initialize(ConcurrentHashMap<String, String> parameterMap,byte[] content,int length)throws Exception;

    /**
     * Stores the caller's index on the instance before delegating, so doJAVA and the hooks it
     * calls read it from the userIndex field rather than from a parameter.
     */
    public String runJAVA(ConcurrentHashMap<String, String> parameterMap,long userIndex)throws Exception {
        this.userIndex = userIndex;
        return doJAVA(parameterMap);
    }

    public abstract String doJAVA(ConcurrentHashMap<String, String> parameterMap)throws Exception;

    public abstract byte[] send(byte[] content,int length,ConcurrentHashMap<String, String> parameterMap, String tips)throws Exception;

    public abstract byte[] receive(byte[] content,ConcurrentHashMap<String, String> parameterMap, String tips)throws Exception;

    public abstract void destroy()throws Exception;

    // Reporting and control hooks; no-ops by default
    public void log(String log){}
    /**
     * Reports logging as enabled by default even though log discards its text.
     */
    public boolean isLog(){return true;}
    public void logFile(String log){}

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

    public void increaseRequestTimes(){}
    public void increaseResponseTimes(){}
    public void increaseResponseTimes(int resultRows){}
    public void increaseTotalThroughput(int size){}
    public void increaseUpTotalThroughput(int size){}
    public void increaseTransactionTime(int transactionTime,String transactionName){}

    public void increaseTcpSuccessTimes(long takesTime){}
    public void increaseTcpCloseTimes(){}
    public void increaseTcpFailedTimes(){}

    /**
     * Both stop checks report false unless overridden, so a loop that polls them runs until its
     * own condition ends it.
     */
    public boolean isQuickStop(){return false;}
    public boolean isStop(){return false;}

    public void doRendezvous(String name){}

    public void doStartTransaction(String name){}
    public void doEndTransaction(String name, boolean success){}
}
