/*
 * Holds one monitored target: a numeric type code, a description, a host name and a path. typeName
 * turns the type code into a display label.
 */
package telleRa;

public class MonitorTarget
{
  public int type = 0;
  public String description = null;

  public String hostName = null;
  public String path = null;
  /**
   * Codes 0–5, 10–13 and 20 each have a label; any other code, such as 7, falls back to "Process",
   * the same as 5.
   */
  public String typeName()
  {
    if (this.type == 0) {
      return "CPU";
    }
    if (this.type == 1) {
      return "Disk";
    }
    if (this.type == 2) {
      return "Memory";
    }
    if (this.type == 3) {
      return "Swap";
    }
    if (this.type == 4) {
      return "Network";
    }
    if (this.type == 5) {
      return "Process";
    }
    if (this.type == 10) {
      return "JVM";
    }
    if (this.type == 11) {
      return "Tomcat";
    }
    if (this.type == 12) {
      return "Jboss";
    }
    if (this.type == 13) {
      return "Weblogic";
    }
    if (this.type == 20) {
      return "IIS";
    }
    return "Process";
  }
}
