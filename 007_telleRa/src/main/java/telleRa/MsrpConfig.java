package telleRa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * All state is static and shared by the whole agent. reset() clears sessions and queued headers,
 * and writeSendHeader fills pendingPackets.
 */
public class MsrpConfig {
    public static boolean ready = true;
  
    public static boolean debugEnabled = false;
   
    public static int protocolVersion = 1;
    
    // synchronization lock
    public static Object syncLock = new Object();
    
    public static int maxSessions = 20; 
       
    public static int sendWindowSize = 2;
    
    public static int recvWindowSize = 2;
 
    public static int transferMode = 0; 
	 
    // flag to indicate if this agent has started
    public static boolean started = false;
    
    // 0 means no limit
    public static int bandwidthKbps = 2097;
    
    // set during reset
    public static boolean timerModeEnabled = false; 
   
    // set during reset
    public static boolean pureTimerMode = false;
    
    public static boolean timestampEnabled;
    public static boolean sequenceEnabled;
    public static boolean delayEnabled;
    public static boolean lossEnabled;
    public static boolean timingEnabled;   
   
    public static boolean  rateControlEnabled;
  
    public static ConcurrentHashMap<String,NetworkDevice> interfaceMap = null;

    public static ConcurrentHashMap<String,ReachStats> sessionMap = new ConcurrentHashMap<String,ReachStats>(); 

    // queue of built send headers
    public static LinkedBlockingQueue<byte[]> pendingPackets = new LinkedBlockingQueue<byte[]>();
            
    public static int headerLength = 22;

    public static int packetCounter = 0;
    
    // total bytes sent
    public static long bytesSent = 0;

    public static String localAddress = null;

    // map of local interface ips
    public static HashMap<String,Boolean> localIps = new HashMap<String,Boolean>();
    
    public static int localIpVersion = 1;
    
    public static boolean localIpLoaded = false;
    
    public static boolean running = true;
   
    public static boolean paused = false;
       
    public static int maxPacketSize = 100000; 

    public static int recvCount = 0;
  
    public static int sentCount = 0;

    public static boolean headerWritten = false;
    
    public static int localSessionIdB = 0;
    public static int localSessionIdA = 0;
    public static int lastSeqB = -1;
    public static int lastSeqA = -1;

    public static int remoteSessionId = 1;

    public static int portValue = 1;
	  
    public static String altAddrStr = null;
    public static String baseAddrStr = null;
    
    public static long lastTimeA = 0;
    
    public static long lastTimeB = 0;

        public static byte[] localIdBytes = null;
       
        public static byte[] remoteIdBytes = null;
        
        public static ArrayList<TimeSlot> sessionListA;
    
        public static ArrayList<TimeSlot> sessionListB;
    
    public static int bufferSizeA = 160;
    public static int portByCodecDefault = 3003;
    public static int idSize = 160; // length of local id bytes
    public static int idSizeRemote = 342; // length of remote id bytes
    public static int retryLimit = 8;
    public static int headerSize = 34;
    
    public static boolean lastValue = false;
    
    public static ConcurrentHashMap<Integer,String> localPortMap = new ConcurrentHashMap<Integer,String>();

    public static String localNameString = null;
    
    public static long startTime;
    public static byte[] startBytes;

    public static int lastIndex = -1;
    public static int minIndex = -1;
    public static boolean flagX = false;
    public static boolean flagY = true;
    
// start of MSRP specific protocol byte packet definitions
    public static byte[] msrpPrefix = "MSRP ".getBytes();
    public static byte[] sendHeaderBytes = " SEND\r\nTo-Path: ".getBytes();
    public static byte[] fromPathHeader = "\r\nFrom-Path: ".getBytes();
    public static byte[] messageIdHeader = "\r\nMessage-ID: ".getBytes();
    public static byte[] byteRangeHeader = "\r\nByte-Range: ".getBytes();
    public static byte[] contentTypeHeader = "\r\nSuccess-Report: no\r\nContent-Type: ".getBytes();
    public static byte[] boundaryBytes = "\r\n-------".getBytes();
    public static byte[] endMarkerBytes = "$\r\n".getBytes();
    public static byte[] okMarkerBytes = "+\r\n".getBytes();
    public static byte[] doubleCrlf = "\r\n\r\n".getBytes();
    public static byte[] crlfBytes = "\r\n".getBytes();
    public static byte[] toPathHeader = "\r\nTo-Path: ".getBytes();
    public static byte[] okToPathHeader = " 200 OK\r\nTo-Path: ".getBytes();
// end of MSRP specific protocol byte packet definitions
    
    public static int packetsSent=0;
      
    public static HashMap<Integer,Integer> portByCodec= new HashMap<Integer,Integer>();
    
    static {
        portByCodec.put(8,8000);
        portByCodec.put(0, 8000);
        portByCodec.put(4, 8000);
        portByCodec.put(3, 8000);
        portByCodec.put(18, 8000);
        portByCodec.put(97, 8000);
        portByCodec.put(96, 8000);
        portByCodec.put(7, 8000);
        portByCodec.put(9, 8000);
        portByCodec.put(34, 90000);
        portByCodec.put(117, 90000);
        portByCodec.put(32, 90000);
        portByCodec.put(98, 90000);
        portByCodec.put(33, 90000);
        portByCodec.put(26, 16000);
        portByCodec.put(16, 11025);
        portByCodec.put(17, 22050);
        portByCodec.put(6, 16000);
    }
    
    public static void reset(){	       
        if (LogUtil.logger.isInfoEnabled()) LogUtil.info(getVersion(), "public void meth392()");
        try{
            started = false;
            if (interfaceMap == null)
                interfaceMap = new ConcurrentHashMap<String,NetworkDevice>();
            else
                interfaceMap.clear();
            sessionMap.clear();
            localPortMap.clear();
            pendingPackets.clear();
            packetCounter = 0;
            bytesSent = 0;
            // The default bandwidthKbps of 2097 keeps timer mode off. It turns on only with no
            // limit and with timing or rate control on.
            timerModeEnabled = (timingEnabled || rateControlEnabled) && (bandwidthKbps==0);
            // pureTimerMode needs timer mode off, rate control on and transferMode 1.
            if (!timerModeEnabled && rateControlEnabled && transferMode==1){
                pureTimerMode = true;
            }else{
                pureTimerMode = false;
            }
            // localIps is not cleared here, so the interfaces are read only once per process.
            if (localIps.size()==0){
                loadLocalIps();
            }
            localIpLoaded = false;
            // Ids are built only once, in descending order: localIdBytes[i] = idSize-i runs from
            // 160 down to 1, cast to byte (160 becomes -96). lastSeqB defaults to 20 only at that
            // first build.
            if (localIdBytes==null ){
                altAddrStr= null;
                localIdBytes = new byte[idSize];
                for (int i=0;i<idSize;i++){
                    localIdBytes[i] = (byte) (idSize-i);
                }
                if (lastSeqB < 0){
                    lastSeqB = 20;
                }
            }
            if (remoteIdBytes==null){
                baseAddrStr=null;								
                remoteIdBytes = new byte[idSizeRemote];
                 for (int i=0;i<idSizeRemote;i++){
                    remoteIdBytes[i] = (byte) (idSizeRemote-i);
                }
                if (lastSeqA < 0){
                    lastSeqA = 30;   
                }
            }		    
        }catch(Exception e){
            LogUtil.error(getVersion(), "public void meth393():"+e.getMessage(), e);
        }
    }

    public static void loadLocalIps() {
        for (int i=0;i<GlobalConfig.interfaces.length;i++){   
            if (GlobalConfig.interfaces[i].addresses != null
                    && GlobalConfig.interfaces[i].addresses.length > 0){
                for (byte[] addr: GlobalConfig.interfaces[i].addresses){
                    // Four-byte addresses are IPv4. Any other length is treated as IPv6 and stored
                    // compressed, so lookups must use the compressed form.
                    if (addr.length==4) // ipv4
                        localIps.put(AddressUtils.ipv4ToString(addr),true);
                    else{ // ipv6, stored in compressed form
                        String temp= AddressUtils.normalizeIpv6(NetUtil.ipv6ToString(addr, 0));
                        localIps.put(temp,true); 
                    }
                }	
            }
        }
        LogUtil.error(getVersion(), "localIPMap="+localIps.toString());  
    }

    public static void writeSendHeader(ReachStats tSession,
            int targetAdd,
            long targetPut) {         
        // Any exception drops the header silently: nothing is logged and nothing is queued.
        try {
            int remoteLength = 0;
            if (tSession.packetBuffer !=null)
                remoteLength = tSession.packetBuffer.length;
            else // for setup packet, use the host name
                remoteLength = tSession.hostName.length(); 

            // Layout: 8-byte count at 0, total length at 8, 4-byte marker or window at 9, id
            // length at 13, id bytes from 14, a 4-byte check value, then headerLength (22) bytes
            // of optional fields, then one flag byte. A 10-byte id gives 14+10+4+22+1 = 51 bytes,
            // with the flag at index 50.
            int totalLength = 14 + remoteLength + 4 + headerLength + 1;
            byte[] tempB = new byte[totalLength];

            // A negative targetPut takes packetsReceived instead. If that is negative too, nothing
            // is queued.
            if (targetPut < 0){
                if (tSession.packetsReceived < 0)
                    return;
                Bytes.putValue(tSession.packetsReceived, 8, tempB, 0);
            }else{
                Bytes.putValue(targetPut, 8, tempB, 0);
            }
            // The whole length must fit in this one byte, so a remoteLength above 214 (214+41 =
            // 255) no longer fits.
            tempB[8] = (byte) totalLength;

            // Only a non-negative targetPut fills packetBuffer from hostName (marker -3). Every
            // offset below relies on packetBuffer being set by this point.
            if (targetPut >= 0 ){
                if (tSession.packetBuffer == null){ // for setup
                    tSession.packetBuffer = tSession.hostName.getBytes();
                    tSession.flushed = true;
                    Bytes.putValue(-3, (int)4, tempB, 9);
                }else{                    
                    Bytes.putValue(-2, (int)4, tempB, 9);
                }
            }else { 
                // The window is reported one lower when targetAdd is positive.
                Bytes.putValue(targetAdd>0?tSession.windowSize-1:tSession.windowSize, 4, tempB, 9);
            }
            
            tempB[13] = (byte) tSession.packetBuffer.length;
            // The id bytes are copied only into the first header of a session. Later headers keep
            // the id length at byte 13 but leave that region zero.
            if (!tSession.verbose) {
                System.arraycopy(tSession.packetBuffer, 0, tempB, 14, tSession.packetBuffer.length);
                tSession.verbose = true;
            }

            long locCheckParam = tSession.retryCount;
            // transferMode 2 reports errorCount in place of retryCount.
            if (transferMode==2)
                locCheckParam = tSession.errorCount;
            
            Bytes.putValue(locCheckParam, 4, tempB, 14 + tSession.packetBuffer.length);
            if (tSession.limit>0){
                Bytes.putValue(tSession.limit, 2, tempB, 18 + tSession.packetBuffer.length);
            }
            if (timingEnabled){
                // A limit of 0 counts as 1 so the division cannot fail. totalCount 5000, minValue
                // 1000 and limit 8 give 500.
                long temp = (targetAdd>0?targetAdd *1000:(tSession.totalCount-tSession.minValue)/(tSession.limit==0?1:tSession.limit));
                Bytes.putValue(temp, 2, tempB, 20 + tSession.packetBuffer.length);  
            } 
            int remainder=0;
            if (rateControlEnabled && (transferMode!=0 || bandwidthKbps==0)){
                // Shortfall of counts turned into a rate value: targetCount 30 against countDiff
                // 19 gives round(11*188/1024) = 2. The -1 makes two consecutive counts a
                // difference of 0.
                int targetCount = (int)(tSession.limit*(tSession.lastTime-tSession.prevTime)/4.0608E7f);
                int countDiff = tSession.lastCount-tSession.prevCount -1;
                if (targetCount > countDiff){
                    remainder = Math.round((targetCount-countDiff) *188f/1024);
                    Bytes.putValue(remainder, 2, tempB, 22 + tSession.packetBuffer.length);
                }
            }
            if (timestampEnabled){        
                Bytes.putValue(targetAdd>0?0:tSession.bufferSize, 4, tempB, 24 + tSession.packetBuffer.length);
            }
            if (sequenceEnabled){
                if (transferMode==0){
                    // Each errorCount adds 65536 to the span lastAckNo-lastSeqNo+1. For example,
                    // errorCount 1, lastAckNo 10 and lastSeqNo 0 give 65547.
                    int tempSeq = 0;
                    tempSeq += (int)((65536)*tSession.errorCount);
                    tempSeq += tSession.lastAckNo;
                    tempSeq -= tSession.lastSeqNo; 
                    tempSeq += 1;

                    int mySentCount;
                    // misses still holds the tempSeq of the previous call here, so mySentCount is
                    // the growth since that header. It must be read before misses is overwritten
                    // below.
                    mySentCount = tempSeq - tSession.misses;
                    
                    if (tSession.sampleCount < mySentCount){ 
                        Bytes.putValue(mySentCount-tSession.sampleCount, 2, tempB, 28 + tSession.packetBuffer.length);
                        if (rateControlEnabled){
                            if (bandwidthKbps != 0){
                                // With a bandwidth limit this overwrites the rate field with
                                // round(diff*188*7/1024), so a diff of 4 gives 5.
                                Bytes.putValue(Math.round((mySentCount-tSession.sampleCount)*188*7.0/1024.0), 2, tempB, 22 + tSession.packetBuffer.length);
                            }else{
                                // Without a bandwidth limit this value, one above the truncated
                                // result, replaces the rate field only when it is smaller than
                                // remainder.
                                int catchUp = (int)((mySentCount-tSession.sampleCount)*188*7.0/1024.0) + 1; 
                                if (catchUp<remainder){
                                    Bytes.putValue(catchUp, 2, tempB, 22 + tSession.packetBuffer.length);
                                }
                            }                     
                        }
                    }else if (remainder > 0){
                        // With no new samples, a rate field already written above is set back to
                        // zero.
                        Bytes.putValue(0, 2, tempB, 22 + tSession.packetBuffer.length);
                    }
                    if (tSession.retryCount < tempSeq){
                        Bytes.putValue(tempSeq-tSession.retryCount, 4, tempB, 30 + tSession.packetBuffer.length);
                    }
                    Bytes.putValue(mySentCount, 2, tempB, 34 + tSession.packetBuffer.length);
                    // Saved for the next call's difference. Storing it above the subtraction would
                    // make mySentCount always zero.
                    tSession.misses = tempSeq;
                } else if (transferMode==2){
                    Bytes.putValue(tSession.misses, 2, tempB, 28 + tSession.packetBuffer.length);
                    Bytes.putValue(tSession.retryCount, 4, tempB, 30 + tSession.packetBuffer.length);
                    Bytes.putValue(tSession.sampleCount, 2, tempB, 34 + tSession.packetBuffer.length);
                    // transferMode 2 reports misses and then starts it again from zero.
                    tSession.misses=0;
                }                    
            }
            if (delayEnabled){
							long tempAD = 0;
                            if (targetAdd>0){
                                tempAD = targetAdd *1000;
                            }else{
                                tempAD = (int)tSession.variance;
                            }
                                Bytes.putValue(tempAD, 2, tempB, 36 + tSession.packetBuffer.length);
            }
                
	    if (lossEnabled){    
                int oneExist = 0;
                if (targetAdd>0){
                    oneExist = targetAdd*1000; 
                } else {
                    // A sampleCount of 0 counts as 1 so the division cannot fail.
                    oneExist = Math.round(tSession.rate/((tSession.sampleCount==0?1:tSession.sampleCount)));
                }
                Bytes.putValue(oneExist, 2, tempB, 38 + tSession.packetBuffer.length);
            }

            if (tSession.flushed){ // for setup
                // flushed is never cleared in this class, so once setup has run, every later
                // header of the session ends in 1.
                tempB[tempB.length-1] = 1;
            }
            // pendingPackets is unbounded, so put does not block here.
            pendingPackets.put(tempB);
        }
        catch(Exception e) {
        }
    }

    public static void addBytesSent(int totalBytes){
        // A long += is not atomic, so updates go through syncLock.
        synchronized(syncLock){
            bytesSent += totalBytes;
        }
    }
    
    public static String getVersion(){
        return "PET16";
    }

    public static void main(String args[]) throws Exception
    {
            reset();
    }
}
