/*
 * Pings one monitored host with the system ping command and turns its output into latency and
 * packet-loss samples numbered by elapsed second. run waits on the shared shell and debug flags,
 * then calls pingLoop, which feeds each output line to parseLine. parseLine pushes values into the
 * target's nodes 11 and 12, checks them against their thresholds through checkMonitor, and may
 * append a binary record to a file. The file is opened on first write, and run calls closeOutput
 * after the loop ends. startTime, lastSecond and output are shared across all lines of one run.
 */
package telleRa;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Thread that runs the system ping against target.connection.host and turns each reply or timeout line
 * into one sample per second.
 */
public class PingThread extends Thread
{
    MonitorHostNode target;
    /**
     * Second number of the last accepted sample; lines that match neither a time nor a timeout
     * leave it unchanged.
     */
    int lastSecond = 0;
    /**
     * Reset when pingLoop starts; every sample's second is measured from it.
     */
    long startTime = 0;
    /**
     * Opened on first write in parseLine and closed by closeOutput.
     */
    FileOutputStream output;
    
    public PingThread(MonitorHostNode tg)
    {
        target = tg;    
    }
    
    /**
     * Exceptions from waiting or pinging are logged, and closeOutput runs on every path out of the
     * method.
     */
    public void run() 
    {
        try
        {            
            // Polls every 30 ms until LicenseChecker.currentShell.closing is set. It gives up as soon as
            // LicenseChecker.debugMode goes false, and pingLoop runs only while debugMode is still true.
            while (!LicenseChecker.currentShell.closing && LicenseChecker.debugMode)
                Thread.sleep(30);
            
            if (LicenseChecker.debugMode) 
                pingLoop();
        }
        catch(Exception err)
        {
            AnalysisLog.error(tag(), "public void run():" + err.getMessage(), err);  
        }
        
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
            
            // On Windows, -t pings until the process is stopped; elsewhere -c asks for a very
            // large count, so both keep running until destroyed.
            if(Resources.isWindows)
                process = Runtime.getRuntime().exec(new String[] {"ping", target.connection.host, "-t"}); 
            else
                process = Runtime.getRuntime().exec(new String[] {"ping", target.connection.host, "-c", "1000000"}); 
            
            // Output is decoded as GBK so that localized reply and timeout text can match the
            // bundle strings.
            input = new BufferedReader(new InputStreamReader(process.getInputStream(), "GBK")); 
            
            // Reading stops once debugMode is false; the finally block then destroys ping so it does
            // not outlive the loop.
            while ((line = input.readLine()) != null && LicenseChecker.debugMode)
                parseLine(line);
        }
        catch (Exception err)
        {
            AnalysisLog.error(tag(), "public void run():" + err.getMessage(), err);  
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
        
        // The result is always false.
        return false;
    }
    
    public void parseLine(String line)
    {
        // Elapsed time is rounded to whole seconds; for example, 2600 ms after start gives second
        // 3.
        target.pendingCount = (int)Math.round((System.currentTimeMillis() - startTime) * 1.0 / 1000);
        
        // Two samples in the same second are pushed one second apart, so pendingCount can run ahead of the
        // clock.
        if(target.pendingCount == lastSecond)
            target.pendingCount += 1;
        
        // Node 11 gets latency and node 12 gets packet loss; either may be missing, which drops
        // its sample and its bytes from the record.
        MonitorResourceNode l = target.nodesById.get(11);
        MonitorResourceNode p = target.nodesById.get(12);    
        // For timeout lines, latency is the gap since the last sample in ms; with pendingCount 7
        // and lastSecond 5 it is 2000.
        int latency = (target.pendingCount - lastSecond) * 1000;
        int packetloss = 0;
        // Matches a number, optional spaces and a unit of s, ms or the localized ms text.
        Pattern pattern = Pattern.compile("([\\d|\\.]+?) *(s|ms|" + Resources.bundle.getString("ms") + ")");
        Matcher matcher = pattern.matcher(line);
        
        // A matched time gives a loss of 0. Failing that, a line containing "out" or the localized
        // timeout text past its first character gives a loss of 100. Any other line returns here,
        // after pendingCount has already been moved.
        if(matcher.find())
        {
            float time = Float.valueOf(matcher.group(1));
            int timeMul = 1;
            
            // A seconds unit is scaled to milliseconds, so "1.2s" becomes 1200, while "12.5ms"
            // rounds to 13.
            if(matcher.group(2).equalsIgnoreCase("s"))
                timeMul = 1000;
            
            latency = Math.round(time * timeMul);
        }
        else if(line.indexOf("out") > 0 || line.indexOf(Resources.bundle.getString("timeout")) > 0)
            packetloss = 100;
        else
            return;
        
        // Four bytes for the second plus six per present monitor, so a record with both monitors
        // is 16 bytes.
        int dataLen = 4;
        
        if(l != null)
        {
            l.detail.addValue(latency, target.pendingCount, l.level);
            checkMonitor(l, latency);
            dataLen += 6;
        }
        
        if(p != null)
        {
            p.detail.addValue(packetloss, target.pendingCount, p.level);
            checkMonitor(p, packetloss);
            dataLen += 6;
        }

        try
        {
            // Records are written only while LicenseChecker.checkedOnce is false.
            if(!LicenseChecker.checkedOnce)
            {
                // record: 4-byte second, then per monitor a 2-byte id and a 4-byte value
                byte[] data = new byte[dataLen];

                if(output == null)
                    output = new FileOutputStream(LicenseChecker.workDir + "/" + target.connection.agentName + ".mpet");

                ByteFileUtil.putValue(target.pendingCount, 4, data, 0);
                int dataIndex = 4;

                if(l != null)
                {
                    ByteFileUtil.putValue(11, 2, data, dataIndex);
                    dataIndex += 2;
                    ByteFileUtil.putValue(latency, 4, data, dataIndex);
                    dataIndex += 4;
                }
                
                if(p != null)
                {
                    ByteFileUtil.putValue(12, 2, data, dataIndex);
                    dataIndex += 2;
                    ByteFileUtil.putValue(packetloss, 4, data, dataIndex);
                }
                
                // Writes are skipped only when freeSpace is positive but below diskThreshold.
                if(SimulationThread.freeSpace <= 0 || SimulationThread.freeSpace >= SimulationThread.diskThreshold)
                    output.write(data);    
            }
        }
        catch(Exception e){}

        // Updated only for accepted lines, so the next sample's gap and same-second check use this
        // value.
        lastSecond = target.pendingCount;
    }
    
    /**
     * Fires when val is below m.info.first, or above m.info.second when that bound is positive. Mode 2
     * fires only once because it sets verifyEnabled.
     */
    public void checkMonitor(MonitorResourceNode m, int val)
    {
        if(m.info != null && (val < m.info.first || (m.info.second > 0 && val > m.info.second)))
        {
            // Marks the node and reloads its tree row so the breach shows in the monitor list.
            m.selected = true;
            LicenseChecker.currentShell.monitorList.treeModel.reload(m);
            
            // Mode 0 logs every breach. Mode 1 logs and calls lockFor with m.info.fourth only when
            // LicenseChecker.busy is false.
            if(m.info.third == 0)
                LogWriter.addMessage(LicenseChecker.currentShell.logModel, 2, Resources.message("monitor2", val));
            else if(m.info.third == 1 && !LicenseChecker.busy)
            {
                LogWriter.addMessage(LicenseChecker.currentShell.logModel, 2, Resources.message("monitor3", val));
                LicenseChecker.lockFor(m.info.fourth);
            }
            else if(m.info.third == 2 && !LicenseChecker.verifyEnabled)
            {
                LogWriter.addMessage(LicenseChecker.currentShell.logModel, 2, Resources.message("monitor4", val));
                LicenseChecker.verifyEnabled = true;
            }
            
            // Runs on every breach, whatever the mode.
            LogWriter.addComboItems(Resources.bundle.getString("threshold"));
        }   
    }
    
    public void closeOutput()
    {
        // Close errors are ignored; the stream is not reset to null.
        if(output != null)
        {
            try
            {
                output.close();
            }
            catch(Exception e) {}
        }
    }
    
    /**
     * Tag passed to AnalysisLog with each logged error from this class.
     */
    public String tag()
    {
        return "PET234";
    }
}
