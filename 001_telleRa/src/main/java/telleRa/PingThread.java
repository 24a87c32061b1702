package telleRa;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Thread that runs the system ping against target._$13._$15 and turns each reply or timeout line
 * into one sample per second.
 */
public class PingThread extends Thread
{
    MonitorAgentNode target;
    int lastSecond = 0;
    long startTime = 0;
    FileOutputStream output;
    
    public PingThread(MonitorAgentNode tg)
    {
        target = tg;    
    }
    
    public void run() 
    {
        try
        {            
            // Polls every 30 ms until LicenseChecker._$47._$2 is set. It gives up as soon as
            // LicenseChecker._$55 goes false, and pingLoop runs only while _$55 is still true.
            while (!LicenseChecker._$47._$2 && LicenseChecker._$55)
                Thread.sleep(30);
            
            if (LicenseChecker._$55) 
                pingLoop();
        }
        catch(Exception err)
        {
            lllllIlIIIllIIIl._$1(tag(), "public void run():" + err.getMessage(), err);  
        }
        
        // Reached after both a normal end and an exception, so the record file is closed either
        // way.
        closeOutput();
    }
    
    public boolean pingLoop() throws Exception
    {
        startTime = System.currentTimeMillis();
        Process process = null;
        
        try
        {
            BufferedReader input = null;
            String line = null;
            
            // "-t" keeps pinging until the process is ended; the other form stops after 1000000
            // replies.
            if(Resources.isWindows)
                process = Runtime.getRuntime().exec(new String[] {"ping", target._$13._$15, "-t"}); 
            else
                process = Runtime.getRuntime().exec(new String[] {"ping", target._$13._$15, "-c", "1000000"}); 
            
            // Lines are decoded as GBK so the localized "ms" and "timeout" words in parseLine can
            // match.
            input = new BufferedReader(new InputStreamReader(process.getInputStream(), "GBK")); 
            
            // Reading stops once _$55 is false; the finally block then destroys ping so it does
            // not outlive the loop.
            while ((line = input.readLine()) != null && LicenseChecker._$55)
                parseLine(line);
        }
        catch (Exception err)
        {
            lllllIlIIIllIIIl._$1(tag(), "public void run():" + err.getMessage(), err);  
        }
        finally
        {
            if(process != null)
            {
                try {
                    process.destroy(); 
                } catch (Exception p) {}
            }
        }
        
        return false;
    }
    
    public void parseLine(String line)
    {
        // Elapsed time rounded to whole seconds, e.g. 2499 ms gives 2 and 2500 ms gives 3.
        target._$10 = (int)Math.round((System.currentTimeMillis() - startTime) * 1.0 / 1000);
        
        // Two samples in the same second are pushed one second apart, so _$10 can run ahead of the
        // clock.
        if(target._$10 == lastSecond)
            target._$10 += 1;
        
        MonitorResourceNode l = target._$14.get(11);
        MonitorResourceNode p = target._$14.get(12);    
        // Kept for timeout lines: the gap since the last sample in ms, e.g. a 3-second gap gives
        // 3000.
        int latency = (target._$10 - lastSecond) * 1000;
        int packetloss = 0;
        // Matches a number followed by a unit, e.g. "time=23ms" gives "23" and "ms".
        Pattern pattern = Pattern.compile("([\\d|\\.]+?) *(s|ms|" + Resources.bundle.getString("ms") + ")");
        Matcher matcher = pattern.matcher(line);
        
        if(matcher.find())
        {
            float time = Float.valueOf(matcher.group(1));
            int timeMul = 1;
            
            // Seconds become ms, e.g. "1.5s" gives 1500.
            if(matcher.group(2).equalsIgnoreCase("s"))
                timeMul = 1000;
            
            latency = Math.round(time * timeMul);
        }
        else if(line.indexOf("out") > 0 || line.indexOf(Resources.bundle.getString("timeout")) > 0)
            packetloss = 100;
        else
            return;
        
        // 4 bytes for the second plus 6 per present monitor, so 16 with both.
        int dataLen = 4;
        
        if(l != null)
        {
            l.detail._$1(latency, target._$10, l.level);
            checkMonitor(l, latency);
            dataLen += 6;
        }
        
        if(p != null)
        {
            p.detail._$1(packetloss, target._$10, p.level);
            checkMonitor(p, packetloss);
            dataLen += 6;
        }

        try
        {
            if(!LicenseChecker._$19)
            {
                // record: 4-byte second, then per monitor a 2-byte id and a 4-byte value
                byte[] data = new byte[dataLen];

                if(output == null)
                    output = new FileOutputStream(LicenseChecker._$18 + "/" + target._$13._$16 + ".mpet");

                IllllIlIIIllIIIl._$2(target._$10, 4, data, 0);
                int dataIndex = 4;

                if(l != null)
                {
                    IllllIlIIIllIIIl._$2(11, 2, data, dataIndex);
                    dataIndex += 2;
                    IllllIlIIIllIIIl._$2(latency, 4, data, dataIndex);
                    dataIndex += 4;
                }
                
                if(p != null)
                {
                    IllllIlIIIllIIIl._$2(12, 2, data, dataIndex);
                    dataIndex += 2;
                    IllllIlIIIllIIIl._$2(packetloss, 4, data, dataIndex);
                }
                
                if(SimulationThread.freeSpace <= 0 || SimulationThread.freeSpace >= SimulationThread.diskThreshold)
                    output.write(data);    
            }
        }
        catch(Exception e){}

        // Reached only for lines that produced a sample.
        lastSecond = target._$10;
    }
    
    /**
     * Fires when val is below m._$3._$5, or above m._$3._$4 when that bound is positive. Mode 2
     * fires only once because it sets _$54.
     */
    public void checkMonitor(MonitorResourceNode m, int val)
    {
        if(m.info != null && (val < m.info.first || (m.info.second > 0 && val > m.info.second)))
        {
            m.selected = true;
            LicenseChecker._$47._$28._$36.reload(m);
            
            if(m.info.third == 0)
                LogWriter._$1(LicenseChecker._$47._$9, 2, Resources.message("monitor2", val));
            else if(m.info.third == 1 && !LicenseChecker._$51)
            {
                LogWriter._$1(LicenseChecker._$47._$9, 2, Resources.message("monitor3", val));
                LicenseChecker._$2(m.info.fourth);
            }
            else if(m.info.third == 2 && !LicenseChecker._$54)
            {
                LogWriter._$1(LicenseChecker._$47._$9, 2, Resources.message("monitor4", val));
                LicenseChecker._$54 = true;
            }
            
            // Runs on every breach, whatever the mode.
            LogWriter._$1(Resources.bundle.getString("threshold"));
        }   
    }
    
    public void closeOutput()
    {
        if(output != null)
        {
            try
            {
                output.close();
            }
            catch(Exception e) {}
        }
    }
    
    public String tag()
    {
        return "PET234";
    }
}
