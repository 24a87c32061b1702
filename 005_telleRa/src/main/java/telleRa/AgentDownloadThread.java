/*
 * Pulls one file from an agent over its socket and appends it to a partial file named from taskId
 * and index in the target file's directory. run() connects if needed, then handshake() sends the
 * resume offset and the parent directory name and waits for either a refusal or the count of bytes
 * still to come. On success downloadToFile() streams gzip data until nothing remains or
 * task.running turns false. Afterwards resumeMap either keeps the next resume position or drops
 * the agent's entry, and the shared DownloadManager counters are updated.
 */
package telleRa;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

/**
 * Downloads one agent's file into taskId__index__download beside filePath, appending from offset.
 * resumeMap, keyed by agent.agentName, holds the byte position to resume from.
 */
public class AgentDownloadThread extends Thread {
	
	AgentConnection agent;
	long offset = 0;
	public long remaining = 0;
	public long totalSize = 0;
	public boolean finished = false;
	
	String filePath;
	String taskId = null;
	int index = 0;	
	public ConcurrentHashMap<String, Long> resumeMap;
	DownloadManager task;
	
	public String error = null;
	
	public AgentDownloadThread(AgentConnection agent, long offset, 
			String filePath, String taskId, int index, 
			ConcurrentHashMap<String, Long> resumeMap, 
			DownloadManager task) {
		this.agent = agent;
		this.offset = offset;
		this.filePath = filePath;
		this.taskId = taskId;
		this.index = index;
		this.resumeMap = resumeMap;
		this.task = task;
		// The worker is counted at construction, not in run(); run() ends with the matching
		// workerFinished() call.
		task.workerStarted();
		resumeMap.put(agent.agentName, offset);
	}
	
	@Override
	public void run() {
		if(!agent.isSocketConnected()){
			agent.ensureConnected(false);
		}
		if(handshake()) {
			// The whole outstanding byte count is credited before any byte is written.
			task.addReceived(remaining);
			RandomAccessFile outFile = null;
			try {
				File file = new File(filePath);
				outFile = new RandomAccessFile(
						file.getParent()+"/"+taskId+"__"+index+"__download", "rw");
				// Seeking to the end makes each attempt append after whatever earlier attempts
				// already wrote.
				outFile.seek(outFile.length());
				long left = downloadToFile(outFile);
				// downloadToFile returns -1 on completion, so a positive value means an incomplete
				// transfer. For example, totalSize 1000 with 400 left stores 600 as the resume
				// position.
				if(left > 0) {
					resumeMap.put(this.agent.agentName, totalSize - left);
				} else {
					resumeMap.remove(this.agent.agentName);
				}
			} catch (Exception e) {
				AnalysisLog.error(getVersion(),
						"public void run():", e);
			} finally {
				if (outFile != null) {
					try {
						outFile.close();
					} catch (Exception e2) {
					}
				}
			}
		} else {
			// When the handshake fails, the original offset is kept so a later attempt starts at
			// the same place.
			resumeMap.put(this.agent.agentName, offset);
		}
		task.workerFinished();
		finished = true;
	}
	
	public long downloadToFile(RandomAccessFile outFile) {
		try {
			// The 10-second read timeout lets the loop recheck task.running. Timeouts are caught and
			// the read is retried.
			agent.socket.setSoTimeout(10000);
			GZIPInputStream gis = new GZIPInputStream(agent.input);
			byte[] buff = new byte[320000];
			while(remaining > 0 && task.running) {
				try {
					int l = gis.read(buff);
					if(l > 0) {
						outFile.write(buff, 0, l);
						remaining -= l;
						task.addSent(l);
					} else if(l == -1){
						agent.closeSocket();
						return remaining;
					}
				} catch (SocketTimeoutException ste) {}
			}
			// The method returns -1 only when remaining reached zero. A stop requested while bytes
			// are still outstanding returns the count left.
			if(remaining > 0 && !task.running) {
				agent.closeSocket();
				return remaining;
			} else {
				return -1;
			}
		} catch (Exception e) {
			AnalysisLog.error(getVersion(),
					"public void downloadToFile():"+e.getMessage(), e);
			agent.closeSocket();
		}
		return remaining;
	}
	
	public boolean handshake() {
		try {
			File file = new File(filePath);
			String temp = file.getParentFile().getName();
			byte[] dir = temp.getBytes("utf-8");
			// The request is a 4-byte length (directory bytes plus 8), the command byte, the
			// 8-byte offset, then the UTF-8 directory name. For example, directory "abc" gives a
			// 16-byte buffer with length field 11.
			byte[] buffer = new byte[13+dir.length];
			int l = dir.length+8;
			ByteFileUtil.putValue(l, 4, buffer, 0);
			buffer[4] = 110;
			ByteFileUtil.putValue(offset, 8, buffer, 5);
			System.arraycopy(dir, 0, buffer, 13, dir.length);
			agent.sendData(buffer);
			// Replies are polled for up to 10 seconds. A null block while the socket still exists
			// is simply retried.
			long timer = System.currentTimeMillis()+10000;
			while(System.currentTimeMillis() < timer) {
				byte[] res = agent.readBlock();
				if(res != null) {
					// Two-byte replies are refusals: 0,0 sets the busy message, 1,1 sets the
					// missing-directory message, and any other pair fails with no message.
					if(res.length == 2) {
						if(res[0] == 0 && res[1] == 0) {
							error = "agent ["+ agent.agentName +"] is busy.";
							return false;
						} else if (res[0] == 1 && res[1] == 1) {
							error = "agent ["+ agent.agentName +"] "+ temp +" not exsits.";
						}
						return false;
					} else if (res.length == 8) {
						remaining = ByteFileUtil.getLong(res, 0);
						totalSize = remaining + offset;
						return true;
					}
				} else if(agent.socket == null) {
					error = "agent ["+ agent.agentName +"] tcp disconnect.";
					return false;
				}
			}
			return false;
		} catch (Exception e) {
			AnalysisLog.error(
					getVersion(),"", e);
		}
		return false;
	}
	
	public String getVersion(){
		return "PET146";
	}

}
