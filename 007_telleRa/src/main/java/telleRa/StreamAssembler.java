package telleRa;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>Title: 流构造器</p>
 * <p>Description: 流构造器</p>
 */
public class StreamAssembler
{
    /**
     * Capped at MsrpConfig.maxPacketSize; packets past the cap are dropped.
     */
    public int chunkCount = 0;
    
    public long totalBytes = 0;
    
    int clientPort = 0;
    
    int serverPort = 0;
    
    long baseSeconds = 0;
    
    long baseMicros = 0;
    
    /**
     * 片段队列
     */
    public ArrayList<TimeSlot> chunks = new ArrayList<TimeSlot>();
    
    /**
     * Used only while reading, to find a slot by stream position; cleared once the capture is
     * read.
     */
    HashMap<Long,TimeSlot> chunksBySeq = new HashMap<Long,TimeSlot>();
    
    /**
     * 构造函数
     * 
     * @param fileName 文件名
     */
    public StreamAssembler(String fileName)
    {
        if(AgentLog.logger.isInfoEnabled())
            AgentLog.logInfo(getLogTag(), "public PET29()");
        try{
        	NativeBridge cap = NativeBridge.open(fileName);
            
            readPackets(cap);
            
            cap.stop();
            
            // An empty result is reported, not thrown; callers get an assembler with no chunks.
            if(chunks.size() == 0){
            	AgentLog.sendSimpleFrame(0, null, "can't find tcp media data, please make sure only one tcp stream in cap".getBytes());
            }
            chunksBySeq.clear();
        }
        catch (Exception ex)
        {
        	AgentLog.sendSimpleFrame(0, null, ("read file '"+fileName+"' failed! Exception: "+ex.getLocalizedMessage()).getBytes());
            AgentLog.logErrorWithCause(getLogTag(), "public PET29():" + ex.getMessage(), ex);
        }
    }
    
    public void readPackets(NativeBridge cap)
    {
        byte[] packet = null;
        SecurePacket pkt2;
            
        while (true)
        {
            packet = cap.getAPacket(true);
            if(packet == null || packet.length == 0)
            	break;
            pkt2 = PacketParser.parsePacket(packet);
            if(pkt2 != null)
            	handlePacket(pkt2);
        }
    }
    
    public void handlePacket(SecurePacket packet)
    {
    	try{
    		Packet pkt1 = null;
    		PacketBuilder pkt3 = null;
    		// recvWindowSize picks the path: 1 takes Packet, keyed by position with duplicates
    		// collapsed; 0 takes PacketBuilder, appended without de-duplication.
    		if(MsrpConfig.recvWindowSize == 1 && packet instanceof Packet){
    			pkt1 = (Packet)packet;
    			// The first packet with payload fixes the port pair; packets from any other pair
    			// are dropped afterwards.
    			if(clientPort == 0 && pkt1.data.length > 0)
        		{
        			clientPort = pkt1.channel;
        			serverPort = pkt1.port;
        		}
        		if(pkt1.channel != clientPort || pkt1.port != serverPort
        			|| pkt1.data == null || pkt1.data.length <= 0 || chunkCount >= MsrpConfig.maxPacketSize)
        			return;
        		
        		// a repeated position only replaces the payload of the existing slot
        		TimeSlot slot = chunksBySeq.get(pkt1.position);
        		if(slot == null){
        			slot = new TimeSlot();
        			slot.rangeEnd = pkt1.position;
        			chunksBySeq.put(slot.rangeEnd, slot);
        			addChunk(slot, pkt1.data, packet);
        		}else{
        			slot.payload = pkt1.data;
        		}
        		return;
    		}
            if(MsrpConfig.recvWindowSize == 0 && packet instanceof PacketBuilder){
            	pkt3 = (PacketBuilder)packet;
        		if(clientPort == 0 && pkt3.data.length > 0)
        		{
        			clientPort = pkt3.srcPort;
        			serverPort = pkt3.dstPort;
        		}
        		if(pkt3.srcPort != clientPort || pkt3.dstPort != serverPort
        			|| pkt3.data == null || pkt3.data.length <= 0 || chunkCount >= MsrpConfig.maxPacketSize)
        			return;
        		
        		addChunk(new TimeSlot(), pkt3.data, packet);
        		return;
            }
    	}catch(Exception e)
        {
        	AgentLog.logErrorWithCause(getLogTag(), "public void meth120():" + e.getMessage(), e);
        }
    }
    
    public void addChunk(TimeSlot _chunk, byte[] data, SecurePacket packet){
    	_chunk.payload = data;
    	
		totalBytes += _chunk.payload.length;
		// The first chunk sets the time base and keeps its default rangeStart. With base 100 s
		// 500000 µs, a packet at 101 s 200000 µs gives 1000 - 300 = 700 ms.
		if(baseSeconds == 0)
		{
			baseSeconds = packet.header.seconds;
			baseMicros = packet.header.micros;
		}
		else
		{
			// milliseconds since the first packet
			_chunk.rangeStart = (packet.header.seconds - baseSeconds) * 1000 + (packet.header.micros - baseMicros) / 1000;
        }
		insertSorted(_chunk);
		chunkCount++;
    }
    
    /**
     * 插入排序
     * 
     * @param _chunk 时间切片
     */
    public void insertSorted(TimeSlot _chunk)
    {
        int i = chunks.size() - 1;
        
        // Chunks with rangeEnd 0, as on the PacketBuilder path, are appended in arrival order.
        // Others scan back from the tail, keeping the list ordered by rangeEnd with equal values
        // in arrival order.
        if(i == -1 || _chunk.rangeEnd == 0)
        {
            chunks.add(_chunk);
        }
        else
        {
            while (i >= 0 && chunks.get(i).rangeEnd > _chunk.rangeEnd)
            {
                i--;
            }
            
            chunks.add(i + 1, _chunk);
        }
    }
    

    
    public static String getLogTag(){
		return "PET29";
	}
}
