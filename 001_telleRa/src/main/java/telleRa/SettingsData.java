/*
 * Holds public settings fields with defaults, most paired with a boolean flag marking whether the
 * value is set; nothing here checks or links them, so callers read and write fields directly.
 */
package telleRa;

public class SettingsData {
   public int mode = 0;
   public boolean modeSet = true;

   public String hostName = "";
   public boolean hostSet = true;

   /**
    * Kept as text, defaulting to "0", as is timeout below, which has no set flag.
    */
   public String port = "0";
   public boolean portSet = true;

   public String path = "";
   public boolean pathSet = true;

   public String query = "";
   public boolean querySet = false;

   public String ref = "";
   public boolean refSet = false;

   public String timeout = "0";
   public int retries = 0;
   public boolean retriesSet = true;
   public String level = "2";
   public boolean levelSet = true;

   public String tag = "";
   public String tag2 = "";

   public int count = 0;

   public String name1 = "";
   public String name2 = "";

   public int index1 = 0;
   public int index2 = 0;

   public String text4 = "";
   public String text3 = "";
   public String text2 = "";

   public boolean flag = true;
}
