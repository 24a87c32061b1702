package telleRa;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 用户继承KylinPET抽象类，实现kylinPET框架
 */
public class TelleRaImpl  extends AbstractTelleRa {
	
	/**
	 * 初始化方法，目前暂不用
	 */
    @Override
    public void initialize(ConcurrentHashMap<String, String> parameterMap, byte[] srcIP, int srcPort) throws Exception {

    }
    
    

    /**
     * Runs the download on the caller's thread. result is "tcp" after a failed attempt; otherwise
     * it keeps whatever value it already had.
     */
    @Override
	public String doJAVA(ConcurrentHashMap<String, String> parameterMap) throws Exception {
    	
		DownloadTask dTask = new DownloadTask();
		dTask.setAbstract(this);
		dTask.run();
		
		return result;
	}



	/**
     * 本函数用于构建发送报文
     * @param nodeName 节点名称，必须与报文模型中的节点名称完全一致(区分大小写)
     * @param sendData 要发送的报文
     * @param length 报文长度
     * @param parameterMap 动态参数条目
     * @return 发送报文
     */
    @Override
    public byte[] send(byte[] sendData,
                       int length,
                       ConcurrentHashMap<String, String> parameterMap,
                       String nodeName) throws Exception {
        // The request is built inside DownloadTask, so send returns sendData unchanged.
        return sendData;
    }
    /**
     * 本函数用于返回接收报文
     * @param nodeName 节点名称，必须与报文模型中的节点名称完全一致(区分大小写)
     * @param receiveData 返回的服务器数据包
     * @param parameterMap 动态参数条目
     * @return 返回的服务器数据包
     */
    @Override
    public byte[] receive(byte[] receiveData,
                       ConcurrentHashMap<String, String> parameterMap,
                       String nodeName) throws Exception  {
        // receive returns the data unchanged; DownloadTask reads and reports the response itself.
        return receiveData;
    }



    /**
	 * 用于对如Connection、Socket等资源的终止，释放等操作
	 */
    @Override
    public void destroy() throws Exception {

    }
}
