/*
 * Base for user scripts: run stores the user index, calls the subclass's doJAVA, and keeps any
 * non-null string it returns as failReason. The send, receive, logging and counter methods are
 * defaults that subclasses may override.
 */
package telleRa;

import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractWebsocket {

    /**
     * Only set when doJAVA returns non-null, and never cleared by run.
     */
    public String failReason = null;
    public long userIndex = 0;

    //获取是否停止
    public boolean isStop() {
        return false;
    }

//往服务器发送指令
    public boolean send(byte [] data){
        return true;
    }


    //阻塞接收服务器消息 time为超时毫秒数 到点就给你return
    public byte[] receive(int time) {
        return new byte[0];
    }
    public void increaseRequestTimes(){}
    //用于输出运行信息
    public void log(String log) {}
    public void increaseResponseTimes(){}
    public void increaseTotalThroughput(int size){}
    public void increaseUpTotalThroughput(int size){}
    //输出监控信息
    public void logFile(String log){}
    //是否收集运行消息
    public boolean isLog(){return true;}


    public String run(ConcurrentHashMap<String, String> parameterMap,long userIndex) throws Exception {
        this.userIndex = userIndex;
        String result = doJAVA(parameterMap);
        if(result!=null) {
            this.failReason = result;
        }
        // Always returns null; the outcome is kept only in failReason.
        return null;
    }

    public abstract  String doJAVA(ConcurrentHashMap<String, String> parameterMap) throws Exception;

}
