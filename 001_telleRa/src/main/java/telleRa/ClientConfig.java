/*
 * Plain holder for client settings, with public mutable fields and no behaviour of its own. The
 * request limit and timeout are kept as strings. Host, user and password default to null, and each
 * has a separate *Set flag that tracks whether it was given.
 */
package telleRa;

import java.util.ArrayList;

public class ClientConfig {
    public String baseUrl = "";
    public String maxRequests = "200";
    public String timeoutSeconds = "20";
    public String host = null;
    public boolean hostSet = false;
    public String user = null;
    public boolean userSet = false;
    public String password = null;
    public boolean passwordSet = false;
    public boolean useSsl = false;
    public boolean useProxy = false;
    public boolean verbose = false;
    public boolean debug = false;
    public ArrayList<String> tags = null;
    public int retries = 0;
    public String path = null;
    public long lastModified = 0;
    public int mode = 0;
    public String token = null;
    public boolean enabled = false;
}
