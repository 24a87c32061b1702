/*
 * Reads a capture file through IIIlIlll1IllIlll and keeps the payloads of a single one-direction
 * stream as TimeSlot chunks, each stamped with milliseconds since the first kept packet. The
 * constructor drives readPackets, handlePacket, addChunk and insertSorted in turn. The first
 * packet with a payload fixes clientPort and serverPort, and later packets with other ports are
 * dropped. chunksBySeq collapses repeated TCP sequence numbers only while reading and is cleared
 * afterwards. chunkCount is capped by MsrpConfig.maxPacketSize.
 */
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
     * Number of chunks added, checked against MsrpConfig.maxPacketSize.
     */
    public int chunkCount = 0;
    
    /**
     * Sum of payload lengths at add time; a duplicate that replaces a payload does not change it.
     */
    public long totalBytes = 0;
    
    int clientPort = 0;
    
    int serverPort = 0;
    
    /**
     * Zero means no reference timestamp has been taken yet.
     */
    long baseSeconds = 0;
    
    long baseMicros = 0;
    
    /**
     * 片段队列
     */
    public ArrayList<TimeSlot> chunks = new ArrayList<TimeSlot>();
    
    /**
     * Keyed by TCP sequence number, so retransmissions reuse the first slot.
     */
    HashMap<Long,TimeSlot> chunksBySeq = new HashMap<Long,TimeSlot>();
    
    /**
     * 构造函数
     * 
     * @param fileName 文件名
     */
    public StreamAssembler(String fileName)
    {
        if(LogUtil.logger.isInfoEnabled())
            LogUtil.info(getLogTag(), "public PET29()");
        try{
        	IIIlIlll1IllIlll cap = IIIlIlll1IllIlll.openOffline(fileName);
            
            readPackets(cap);
            
            cap.close();
            
            // An empty result is reported but not thrown, so callers get an object with no chunks.
            if(chunks.size() == 0){
            	AgentLog.sendSimpleFrame(0, null, "can't find tcp media data, please make sure only one tcp stream in cap".getBytes());
            }
            chunksBySeq.clear();
        }
        catch (Exception ex)
        {
        	AgentLog.sendSimpleFrame(0, null, ("read file '"+fileName+"' failed! Exception: "+ex.getLocalizedMessage()).getBytes());
            LogUtil.error(getLogTag(), "public PET29():" + ex.getMessage(), ex);
        }
    }
    
    public void readPackets(IIIlIlll1IllIlll cap)
    {
        byte[] packet = null;
        EthernetFrame pkt2;
            
        while (true)
        {
            packet = cap.getAPacket(true);
            // A null or empty packet ends the read.
            if(packet == null || packet.length == 0)
            	break;
            // Packets the parser cannot handle come back null and are skipped.
            pkt2 = PacketParser.parse(packet);
            if(pkt2 != null)
            	handlePacket(pkt2);
        }
    }
    
    public void handlePacket(EthernetFrame packet)
    {
    	try{
    		TcpPacket pkt1 = null;
    		UdpPacket pkt3 = null;
    		// recvWindowSize picks the path: 1 takes TcpPacket, keyed by position with duplicates
    		// collapsed; 0 takes UdpPacket, appended without de-duplication.
    		if(MsrpConfig.recvWindowSize == 1 && packet instanceof TcpPacket){
    			pkt1 = (TcpPacket)packet;
    			// The direction is fixed from the first payload-carrying packet, so replies in the
    			// reverse direction fail the port check below.
    			if(clientPort == 0 && pkt1.payload.length > 0)
        		{
        			clientPort = pkt1.srcPort;
        			serverPort = pkt1.dstPort;
        		}
        		if(pkt1.srcPort != clientPort || pkt1.dstPort != serverPort
        			|| pkt1.payload == null || pkt1.payload.length <= 0 || chunkCount >= MsrpConfig.maxPacketSize)
        			return;
        		
        		// a repeated position only replaces the payload of the existing slot
        		TimeSlot slot = chunksBySeq.get(pkt1.sequence);
        		if(slot == null){
        			slot = new TimeSlot();
        			// The sequence number is the ordering key in insertSorted. Example: sequences
        			// 100, 300 and 200 arriving in that order end up as [100, 200, 300].
        			slot.rangeEnd = pkt1.sequence;
        			chunksBySeq.put(slot.rangeEnd, slot);
        			addChunk(slot, pkt1.payload, packet);
        		}else{
        			// The slot keeps its first timestamp and list position; chunkCount and
        			// totalBytes do not change.
        			slot.payload = pkt1.payload;
        		}
        		return;
    		}
            if(MsrpConfig.recvWindowSize == 0 && packet instanceof UdpPacket){
            	pkt3 = (UdpPacket)packet;
        		if(clientPort == 0 && pkt3.payload.length > 0)
        		{
        			clientPort = pkt3.srcPort;
        			serverPort = pkt3.dstPort;
        		}
        		if(pkt3.srcPort != clientPort || pkt3.dstPort != serverPort
        			|| pkt3.payload == null || pkt3.payload.length <= 0 || chunkCount >= MsrpConfig.maxPacketSize)
        			return;
        		
        		// UDP chunks keep capture order.
        		addChunk(new TimeSlot(), pkt3.payload, packet);
        		return;
            }
    	}catch(Exception e)
        {
        	LogUtil.error(getLogTag(), "public void meth120():" + e.getMessage(), e);
        }
    }
    
    public void addChunk(TimeSlot _chunk, byte[] data, EthernetFrame packet){
    	_chunk.payload = data;
    	
		totalBytes += _chunk.payload.length;
		// The first chunk becomes the reference, and its rangeStart stays as constructed. Example:
		// base 10 s 900000 µs, packet 11 s 100000 µs gives 1*1000 + (-800000)/1000 = 200 ms.
		if(baseSeconds == 0)
		{
			baseSeconds = packet.pcapHeader.timestampSeconds;
			baseMicros = packet.pcapHeader.timestampMicros;
		}
		else
		{
			// milliseconds since the first packet
			_chunk.rangeStart = (packet.pcapHeader.timestampSeconds - baseSeconds) * 1000 + (packet.pcapHeader.timestampMicros - baseMicros) / 1000;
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
        
        // Chunks with rangeEnd 0, as on the UdpPacket path, are appended in arrival order.
        // Others scan back from the tail, keeping the list ordered by rangeEnd with equal values
        // in arrival order.
        if(i == -1 || _chunk.rangeEnd == 0)
        {
            chunks.add(_chunk);
        }
        else
        {
            // Scanning from the tail means in-order arrivals cost one comparison each; the strict
            // '>' keeps equal keys in arrival order.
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
