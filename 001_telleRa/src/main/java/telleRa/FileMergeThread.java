package telleRa;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Merges packet files by always taking the pending packet with the smallest 4-byte value at offset
 * 2. Packets go to one output file per value of byte 1.
 */
public class FileMergeThread extends Thread{
	boolean completed=false;
	MergeThread owner;
	String prefix;
	ArrayList<File> files;
	ArrayList<FileInputStream> inputs;
	HashMap<Integer, Integer> fileIds=new HashMap<Integer, Integer>();
	HashMap<Integer, FileOutputStream> outputs=new HashMap<Integer, FileOutputStream>();
	HashMap<Integer, Boolean> exhausted=new HashMap<Integer, Boolean>();
	byte[] header=new byte[4];
	byte[][] pending=null;
	int currentIndex=0;
	
	public FileMergeThread(MergeThread client, String prefix, ArrayList<File> files) {		
		owner=client;
		this.prefix=prefix;
		this.files=files;
		
		// Paired with owner.taskDone() at the end of run.
		owner.taskStarted();
	}
	
	@Override
	public void run() {
		try {			
			int i=0;
			int count2=files.size();
			inputs=new ArrayList<FileInputStream>(count2);
			FileInputStream input;
			for(;i<count2;i++) {
				input=new FileInputStream(files.get(i));
				fileIds.put(i, parseFileId(files.get(i)));
				inputs.add(input);
			}
		} catch (Exception ex) {
			AnalysisLog.error(getTag(), "public void run():", ex);
			closeStreams();
			owner.taskDone();
			return;
		}

		try {
			byte[] buffer;
			
			// Holds one lookahead packet per input. Null means that input gave no more packets.
			pending=new byte[files.size()][];
			fillPending();
			
			int toNodeMask=0;
			FileOutputStream output=null;
			
			while(owner.running) {
				buffer=nextPacket();
				if(buffer==null) break;
								
				toNodeMask=buffer[1]&0xFF;
				output=outputs.get(toNodeMask);
				if(output==null) {
					output=new FileOutputStream(files.get(0).getParent()+"/"+prefix+"_"+toNodeMask+"_webInfo");
					outputs.put(toNodeMask, output);
				}
				
				// Each output packet gets a 4-byte length prefix. Its first 2 bytes are
				// overwritten with the source file id.
				ByteFileUtil.putValue(buffer.length, 
						4, header, 0);	
				output.write(header);
				ByteFileUtil.putValue(this.fileIds.get(this.currentIndex), 
						2, buffer, 0);
				output.write(buffer);
			}
		} catch (Exception exception) {
			AnalysisLog.error(getTag(), "public void run()2:", exception);
		}
		// The inputs are renamed with a "_del" suffix only when every input reached its end.
		if(exhausted.size()==files.size()) {
			completed=true;
		}
		closeStreams();
		renameFinished();
		owner.taskDone();
	}
	
	public void fillPending() {
		for(int i=0;i<pending.length;i++) {
			pending[i]=this.readPacket(i);
		}
	}
	
	public byte[] nextPacket() {
		int count2=files.size();
		if(count2==1) {
			byte[] buffer=pending[0];
			pending[0]=readPacket(0);
			currentIndex=0;
			return buffer;
		}
		
		int min=Integer.MAX_VALUE,val=0;
		int top=0;
		for(int i=0;i<count2;i++) {
			// If every slot is null, top stays 0 and the null in slot 0 ends the loop.
			if(pending[i]==null) continue;
			val=ByteFileUtil.getValue(
					pending[i], 2, 4);
			if(val<min) {
				min=val;
				top=i;
			}
		}
		byte[] buffer=pending[top];
		pending[top]=readPacket(top);
		currentIndex=top;
		return buffer;
	}
	
	public byte[] readPacket(int index) {
		try {
			FileInputStream input=this.inputs.get(index);
			if(exhausted.get(index)!=null) return null;
			int totalPacketByteCount=input.read(header);			
			if(totalPacketByteCount==4) {
				header[0]=0;
				totalPacketByteCount=ByteFileUtil.getValue(
						header, 0, 4);
				// A packet over 10,000,000 bytes returns null without marking the input exhausted,
				// so completed stays false.
				if(totalPacketByteCount>10000000) return null;
				byte[] buffer=new byte[totalPacketByteCount];
				input.read(buffer);
				// Reports the bytes consumed, including the 4-byte header.
				this.owner.addMerged(totalPacketByteCount+4);
				return buffer;
			}						
			
			exhausted.put(index, true);					
			return null;		
		} catch (Exception exception) {
			AnalysisLog.error(getTag(), "public void getNextData():", exception);
			exhausted.put(index, true);		
		}
		return null;
	}
	
	public void closeStreams() {
		try {
			for(Map.Entry<Integer, FileOutputStream> entry:outputs.entrySet()) {
				entry.getValue().close();
			}
			outputs.clear();
		} catch (Exception e) {
		}
		try {			
			if(inputs!=null) {				
				int count2=inputs.size();
				for(int i=0;i<count2;i++) {
					inputs.get(i).close();				
				}
				inputs.clear();
			}			
		} catch (Exception e) {
		}
	}
	
	public void renameFinished() {
		File file=null;
		if(completed) {
			for(int i=0, count2=files.size();i<count2;i++) {
				file=files.get(i);
				file.renameTo(new File(file.getAbsolutePath()+"_del"));				
			}
		}
	}
	
	// the id is the number between the first two "__" markers of the file name
	public int parseFileId(File file) {
		// A name starting with "__" or lacking a second marker gives 0. For example "log__12__x"
		// gives 12.
		String filePath=file.getName();
		int index1=filePath.indexOf("__");
		int index2=filePath.indexOf("__", index1+3);
		if(index2>index1 && index1>0) {
			return Integer.valueOf(filePath.substring(index1+2, index2));			
		}
		return 0;
	}

	public String getTag() {
		return "PET146";
	}
}
