/*
 * Holds one task's settings as public fields: an id, a user count, start and stop times, eight
 * boolean flags, a level, a short code and a byte payload.
 */
package telleRa;

public class AgentConfig extends IIIlllIlIlllIIIl
{
    public int taskId;
    public int userCount;
    public long startMillis;
    public long stopMillis;
    public boolean flagA;
    public boolean flagB;
    public boolean flagC;
    public boolean flagD;
    public boolean flagE;
    public boolean flagF;
    public boolean flagG;
    public boolean flagH;
    public int level;
    
    public short code;
    public byte[] data = new byte[0];
    
    /**
     * Stores the boolean parameters, in order, into flagA through flagF; flagG, flagH, code and
     * data keep their defaults.
     */
    public AgentConfig(int taskId, int userCount, long startMillis, long stopMillis, boolean follow, 
        boolean autoPlayLog, boolean recordResponse, boolean recordLog, boolean keepCookies, boolean logErrors, int level)
    {
        this.taskId = taskId;
        this.userCount = userCount;
        this.startMillis = startMillis;
        this.stopMillis = stopMillis;
        this.flagA = follow;
        this.flagB = autoPlayLog;
        this.flagC = recordResponse;
        this.flagD = recordLog;
        this.flagE = keepCookies;
        this.flagF = logErrors;
        this.level = level;
    }
    
    public AgentConfig() {}
    
    /**
     * A null argument becomes an empty array, so data set through here is never null; a non-null
     * array is kept by reference.
     */
    public void setData(byte[] b)
    {
        if(b == null)
            data = new byte[0];
        else
            data = b;
    }
}
