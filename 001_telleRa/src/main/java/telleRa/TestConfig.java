/*
 * Mutable settings for a test run, kept as public fields with numeric inputs stored as strings and
 * given defaults, plus a list of string-array rows and counters. clone and copy both build a new
 * instance through copyTo and differ only in how they treat the stop fields. copyTo skips
 * stopIndex, stopUser, stopPercent, extraIndex, countA and enabled, so callers set those
 * themselves.
 */
package telleRa;

import java.util.ArrayList;

public class TestConfig
{
    public int isCaps = 0;
    public int modelType = 0;  
    public String totalUsers = "10";
    public String caps = "1";
    public String limit = "1";
    public String keepTime = "1";
    public String step = "1";
    public int chooseType = 0;
    public int startIndex = 0;
    public String startDate = null;
    public String startTime = null;
    public int stopIndex = 0;
    public String stopUser = null;
    public String stopPercent = null;
    public String stopDate = null;
    public String stopTime = null;
    public int onlineIndex = 0;
    public String loopTimes = "1";
    public int extraCount = 0;
    public String extraName = null;
    public int extraIndex = 0;
    public int extraFlag = 0;
    
    public ArrayList<String[]> rows = new ArrayList<String[]>();
    public int countA = 0;
    public int countB = 0;
    public int countC = 0;
    public int countD = 0;   
    
    public boolean enabled = false;
    
    /**
     * Lists only the main load and start/stop settings; dates, the extra fields, rows and counters
     * are left out.
     */
    public String toString()
    {
        return "isCaps=" + isCaps + " modelType=" + modelType + " totalUsers=" + totalUsers + " caps=" + caps 
                + " limit=" + limit + " keepTime=" + keepTime + " step=" + step + " chooseType=" + chooseType 
                + " startIndex=" + startIndex + " startTime=" + startTime + " stopIndex=" + stopIndex 
                + " stopUser=" + stopUser + " stopPercent=" +  stopPercent + " stopTime=" + stopTime 
                + " onlineIndex=" + onlineIndex + " loopTimes=" + loopTimes;
    }
    
    /**
     * Copies all three stop fields unconditionally, then the rest through copyTo.
     */
    public TestConfig clone()
    {
        TestConfig config = new TestConfig();

        config.stopIndex = stopIndex;
        config.stopUser = stopUser;
        config.stopPercent = stopPercent;
        copyTo(config);
        
        return config;
    }
    
    /**
     * With stopPercentConfig false, stopUser and stopPercent stay null and stopIndex is copied
     * only when it is neither 1 nor 2; a stopIndex of 2 leaves the copy at 0.
     */
    public TestConfig copy(boolean stopPercentConfig)
    {
        TestConfig config = new TestConfig();

        copyTo(config);
        
        if(stopPercentConfig)
        {
            config.stopIndex = stopIndex;
            config.stopUser = stopUser;
            config.stopPercent = stopPercent;
        }
        else if(stopIndex != 1 && stopIndex != 2)
        {
            config.stopIndex = stopIndex;
        }
        
        return config;
    }
    
    public void copyTo(TestConfig config)
    {
        config.isCaps = isCaps;
        config.modelType = modelType;
        config.totalUsers = totalUsers;
        config.caps = caps;
        config.limit = limit;
        config.keepTime = keepTime;
        config.step = step;

        config.chooseType = chooseType;
        config.startIndex = startIndex;
        config.startDate = startDate;
        config.startTime = startTime;

        config.stopDate = stopDate;
        config.stopTime = stopTime;

        config.onlineIndex = onlineIndex;
        config.extraCount = extraCount;
        config.loopTimes = loopTimes;

        config.extraName = extraName;

        config.countD = countD;
        config.countC = countC;
        config.countB = countB;

        config.extraFlag = extraFlag;
        // Assigns the same list object, so row changes made through either config are seen by
        // both.
        config.rows = rows;
    }
}
