/*
 * Server connection settings held as strings; secure defaults to "yes".
 */
package telleRa;

public class ServerSettings {
    public String host = null;
    public String port = null;
    public String user = null;
    public String password = null;
    public String secure = "yes";
}
