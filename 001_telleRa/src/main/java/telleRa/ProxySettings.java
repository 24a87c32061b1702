package telleRa;

import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryKey;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class ProxySettings {
    static boolean checking = false;
    public static Integer proxyEnabled = null;
    public static Object proxyServer = null;

    public static void readRegistry(String key) {

        try {

            RegistryKey r = Registry.HKEY_CURRENT_USER.openSubKey(key, 4);

            if (r.getValue("ProxyEnable") != null) {
                byte[] bytes = r.getValue("ProxyEnable").getByteData();
                proxyEnabled = bytes[bytes.length - 1] & 0xff;
            }

            if (proxyEnabled != null && proxyEnabled.intValue() == 0) return;

            if (r.getValue("ProxyServer") != null) {
                proxyServer = r.getStringValue("ProxyServer");
            }

        } catch (Exception ex) {

        }
    }

    public static void checkVersion() {
        if (checking) return;

        new Thread() {
            public void run() {
                try {
                    checking = true;
                    Proxy proxy = null;
                    if (proxyServer != null) {

                        String tmp = (String) proxyServer;
                        String host = null;
                        String port = null;
                        if (tmp.startsWith("[")) {
                            if (tmp.endsWith("]")) {
                                host = tmp.substring(1, tmp.length() - 1);
                                port = "80";
                            } else {
                                int idx = tmp.lastIndexOf(":");
                                host = tmp.substring(1, idx - 1);
                                port = tmp.substring(idx + 1);
                            }
                        } else {
                            int idx = tmp.lastIndexOf(":");
                            if (idx < 0) {
                                host = tmp;
                                port = "80";
                            } else {
                                host = tmp.substring(0, idx);
                                port = tmp.substring(idx + 1);
                            }

                        }
                        InetSocketAddress addr = new InetSocketAddress(host, Integer.valueOf(port));

                        proxy = new Proxy(Proxy.Type.HTTP, addr); // 代理服务器
                    }

                    URL url = new URL("http://www.version-host.example/version.txt");
                    URLConnection conn = null;

                    if (proxy == null) {
                        conn = url.openConnection();
                    } else {
                        conn = url.openConnection(proxy);
                    }

                    conn.connect();
                    InputStream is = conn.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader in = new BufferedReader(isr);
                    String str = null;
                    String inputLine = null;
                    while ((inputLine = in.readLine()) != null) {
                        str = inputLine;
                        break;
                    }
                    str = conn.getHeaderField(LicenseChecker.licenseText);

                    Date dt = new Date(str);
                    if (dt.getTime() > LicenseState.expiry + 31536111000L) {
                        LicenseFlags.resourceCheck = 0;
                    }

                    in.close();
                } catch (Exception e) {
                }
            }
        }.start();

    }
}
