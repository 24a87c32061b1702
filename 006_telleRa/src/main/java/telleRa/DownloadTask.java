/*
 * Sends one hand-built HTTP GET to a local server on port 18080 over a raw socket and reports each
 * stage of the exchange to the AbstractTelleRa given through setAbstract. run calls
 * createDownloadSocket, which opens a transaction, times the TCP connect, writes the request,
 * waits, reads at least 12 response bytes, ends the transaction, then reads one more chunk and
 * reports it. setAbstract must be called before run, because every report goes through that field.
 */
package telleRa;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.apache.log4j.Logger;

public class DownloadTask {
	private final Logger logger = Logger.getLogger(DownloadTask.class);
	
	Socket socket;
	InputStream inputStream;
	int mustContinue = 0;
	ByteArrayInputStream tempStream = null;
	
	AbstractTelleRa abstractTelleRa;
	
	public static void main(String[] args) {
		DownloadTask dTask = new DownloadTask();
		dTask.run();
	}
	
	public void setAbstract(AbstractTelleRa abstractTelleRa)
	{
		this.abstractTelleRa = abstractTelleRa;
	}
	
	/**
	 * Exceptions escaping createDownloadSocket are only logged, and the close counter is increased
	 * after every attempt, whether it succeeded or failed.
	 */
	public void run(){
		try {
			createDownloadSocket();
		}catch (Exception e) {
			logger.error("", e);
		}
		abstractTelleRa.increaseTcpCloseTimes();
	}
	
	
	private void createDownloadSocket() {
		try {
			
			StringBuilder sb = new StringBuilder();
            sb.append("GET").append(" ").append("/init/getTips")
                    .append(" HTTP/1.1\r\n").append("Host: ").append("127.0.0.1")
                    .append(":").append(18080).append("\r\n")
                    .append("Connection: keep-alive\r\n").append("Content-Length: ").append(0).append("\r\n")
                    .append("User-Agent: Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36\r\n")
                    .append("Content-Type: application/json; charset=utf-8\r\n")
                    .append("Accept: */*\r\n").append("Accept-Encoding: gzip, deflate\r\n")
                    .append("Accept-Language: zh-CN,zh;q=0.9");
            // The Accept-Language line above has no CRLF, so this pair ends that header and then
            // the header block; Content-Length is 0, so no body follows.
            sb.append("\r\n\r\n");

            abstractTelleRa.doStartTransaction("test1");

            // The start time is taken before the socket is built, so the connect time reported
            // below also includes socket creation and beginSendForReport.
            long time = System.currentTimeMillis();
            socket = new Socket();

            abstractTelleRa.beginSendForReport("ttt",  sb.toString());

			InetAddress addr = null;
			SocketAddress remote = null;

			addr = InetAddress.getByName("127.0.0.1");
			remote = new InetSocketAddress(addr, 18080);
			
			/** 增加网络连接时间 TCP连接时间 */
			socket.connect(remote, 12000);
			abstractTelleRa.increaseTcpSuccessTimes(System.currentTimeMillis()-time);
			
			/** 增加网络流量 */
			socket.getOutputStream().write(sb.toString().getBytes("utf-8"));
			// The length in chars equals the bytes written, because the request is plain ASCII.
			abstractTelleRa.increaseUpTotalThroughput(sb.length());
			
			/** 报文请求次数 */
			abstractTelleRa.increaseRequestTimes();

			// A timeout of 0 makes every read below block with no time limit.
			socket.setSoTimeout(0);
            /** 插入延时 */
            int time2 = (int) (Math.random() * 10) + 1;
            Thread.sleep(time2 * 1000);

			inputStream = socket.getInputStream();
           
            /** 记录进入接收报文模式 */
    		abstractTelleRa.endSendForReport(0);
            
            /** 接收 >= 12个字节 */
            byte[] buffer = new byte[8*1024];
          
            int len = inputStream.read(buffer, 0, 12);
            
            // Keeps reading into the remaining slots until 12 bytes are in the buffer or read
            // returns -1 at end of stream.
            if(len < 12){
            	int tempLen = 0;
	        	do{
		        	tempLen = inputStream.read(buffer, len, 12 - len);
		        	
	        		if(tempLen < 0){
		        		break;
	        		}
		        	
	        		if(tempLen > 0){
	        			len += tempLen;
	        		}

	        	}while(len < 12);
            }
            
            /** 记录获取12个字节返回报文 */
            abstractTelleRa.increaseResponseTimes();
            
            // The second argument is false when userIndex is a multiple of 8 (0, 8, 16) and true
            // otherwise.
            abstractTelleRa.doEndTransaction("test1", abstractTelleRa.userIndex % 8 != 0);
            
            /** 记录开始接收应用数据 */
    		abstractTelleRa.beginReceiveForReport(false, null);
    		
    		abstractTelleRa.firstBufferForReport();
    		/** 要记录接收到的网络数据量 */
    		abstractTelleRa.increaseTotalThroughput(len);
            
            /** 再读取一次剩余数据 */
            len += inputStream.read(buffer, len, buffer.length - len);
            System.out.println(new String(buffer, 0, len));
            
            /** 记录接收了一次整块数据(MTU)，可以通过是0否1表示是否接收完报文 */
    		abstractTelleRa.endReceiveForReport(buffer, len, 0);
	
    		/** 要记录接收到的网络数据量 */
            abstractTelleRa.increaseTotalThroughput(len);
			return;
		} catch (Exception e) {
			logger.error("", e);
			
			/** 增加TCP失败数量 */
			abstractTelleRa.increaseTcpFailedTimes();
			
            /** 发送报文响应接口调用结果通知 */
    		abstractTelleRa.endSendForReport(1);
    		
            /** 对事务进行赋值 */
            abstractTelleRa.result = "tcp";
			
			return;
		}

	}
    
}
