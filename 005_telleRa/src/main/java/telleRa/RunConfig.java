/*
 * Holds one set of run settings as public mutable fields, most of them strings, with toString and
 * three ways to copy them. copyTo moves every field except stopIndex, stopUser and stopPercent;
 * clone and copy build a new instance, call copyTo and then decide how those three stop fields
 * carry over. String fields are shared by reference.
 */
package telleRa;

public class RunConfig {
	 public int isCaps = 1;
	  public int modelType = 0;
	  public String totalUsers = "10";
	  public String caps = "1";
	  public String limit = "1";
	  public String keepTime = "1";
	  public String step = "1";
	  public int chooseType = 0;
	  public int startIndex = 0;
	  public String startUser = null;
	  public String startTime = null;
	  public int stopIndex = 0;
	  public String stopUser = null;
	  public String stopPercent = null;
	  public String stopTime = null;
	  public String onlineTime = null;
	  public int onlineIndex = 0;
	  public String loopTimes = null;

	  public String toString()
	  {
	    StringBuilder sb = new StringBuilder();
	    // Prints every field as name=value separated by spaces; null strings appear as null.
	    sb.append("isCaps=").append(this.isCaps).append(" modelType=").append(this.modelType).append(" totalUsers=").append(this.totalUsers).append(" caps=").append(this.caps).append(" limit=").append(this.limit).append(" keepTime=").append(this.keepTime).append(" step=").append(this.step).append(" chooseType=").append(this.chooseType).append(" startIndex=").append(this.startIndex).append(" startUser=").append(this.startUser).append(" startTime=").append(this.startTime).append(" stopIndex=").append(this.stopIndex).append(" stopUser=").append(this.stopUser).append(" stopPercent=").append(this.stopPercent).append(" stopTime=").append(this.stopTime).append(" onlineTime=").append(this.onlineTime).append(" onlineIndex=").append(this.onlineIndex).append(" loopTimes=").append(this.loopTimes);

	    return sb.toString();
	  }

	  /**
	   * Builds a fresh instance instead of calling super.clone, so no Cloneable check applies, and
	   * copies every field including the three stop fields.
	   */
	  public RunConfig clone()
	  {
	    RunConfig rc = new RunConfig();
	    rc.stopIndex = this.stopIndex;
	    rc.stopUser = this.stopUser;
	    rc.stopPercent = this.stopPercent;
	    copyTo(rc);
	    return rc;
	  }

	  public RunConfig copy(boolean onlyTempuser)
	  {
	    RunConfig rc = new RunConfig();
	    copyTo(rc);
	    // True gives the same result as clone(); false leaves stopUser and stopPercent null and
	    // copies stopIndex only when it is neither 1 nor 2, e.g. stopIndex 2 yields 0.
	    if (onlyTempuser) {
	      rc.stopIndex = this.stopIndex; rc.stopUser = this.stopUser; rc.stopPercent = this.stopPercent;
	    } else if ((this.stopIndex != 1) && (this.stopIndex != 2)) {
	      rc.stopIndex = this.stopIndex;
	    }

	    return rc;
	  }

	  /**
	   * Overwrites the target's fields but leaves its stopIndex, stopUser and stopPercent as they
	   * were.
	   */
	  public void copyTo(RunConfig rc) {
	    rc.isCaps = this.isCaps;
	    rc.modelType = this.modelType;
	    rc.totalUsers = this.totalUsers;
	    rc.caps = this.caps;
	    rc.limit = this.limit;
	    rc.keepTime = this.keepTime;
	    rc.step = this.step;
	    rc.chooseType = this.chooseType;
	    rc.startIndex = this.startIndex; rc.startUser = this.startUser; rc.startTime = this.startTime;

	    rc.onlineTime = this.onlineTime;
	    rc.stopTime = this.stopTime;

	    rc.onlineIndex = this.onlineIndex;

	    rc.loopTimes = this.loopTimes;
	  }
}
