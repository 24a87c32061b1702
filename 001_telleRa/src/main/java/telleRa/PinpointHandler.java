package telleRa;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class PinpointHandler {
    public static final Logger log = Logger.getLogger(PinpointHandler.class);

    public static void handleApplications(HashMap<String, String> params,
                                          OutputStream outputStream) {
        try {
            String pinpointUrl = params.get("url");

            if (pinpointUrl == null || pinpointUrl.length() == 0) {
                writeErrorResponse(outputStream, "url is null");
                return;
            }

            String save = params.get("save");
            if ("1".equals(save)) {
                saveTestResult(params, pinpointUrl);
            }

            pinpointUrl = toBaseUrl(pinpointUrl) + "applications.pinpoint";

            byte[] bytes = llllllllllIlIIIl._$1(pinpointUrl, null, 10000);
            if (bytes == null || bytes.length == 0) {
                writeErrorResponse(outputStream, "no applications");
                return;
            }
            llllllllllIlIIIl._$1(bytes, outputStream, false, "application/json");
        } catch (Exception ex) {
            log.error("", ex);
            writeErrorResponse(outputStream, ex.getMessage());
        }
    }

    public static void handleQuery(HashMap<String, String> params, OutputStream outputStream) {
        try {
            lIIIllllllIlIIIl q = new lIIIllllllIlIIIl();
            q._$3(toBaseUrl(params.get("server").trim()));
            q._$2(Long.valueOf(params.get("from").trim()));
            q._$1(Long.valueOf(params.get("to").trim()));
            q._$4((int) (Float.valueOf(params.get("min").trim()) * 1000));
            q._$3((int) (Float.valueOf(params.get("max").trim()) * 1000));
            q._$1(Integer.valueOf(params.get("limit").trim()));
            q._$2(Integer.valueOf(params.get("success").trim()));

            saveTestResult(params, q._$11());

            String application = params.get("application");
            if (application != null && application.trim().length() > 0 && (!application.equalsIgnoreCase("all"))) {
                q._$2(application.trim());
            }

            String url = params.get("url");
            if (url != null && url.trim().length() > 0) {
                q._$1(url.trim());
            }

            ApplicationFetcher query = new ApplicationFetcher(q);
            llllllllllIlIIIl._$1(query._$1(), outputStream, true, "application/json");
        } catch (Exception ex) {
            log.error("", ex);
            writeErrorResponse(outputStream, ex.getMessage());
        }
    }

    public static void handleFrame(HashMap<String, String> params, OutputStream outputStream) {
        try {
            String pinpointUrl = params.get("url").trim();
            if (pinpointUrl == null || pinpointUrl.length() == 0) {
                writeErrorResponse(outputStream, "url is null");
                return;
            }

            ByteArrayOutputStream bis = new ByteArrayOutputStream();
            bis.write(IllllIlIIIllIIIl.getDataFromFile("pinpoint/ppfirst.html", 0));
            bis.write(escapeHtml(pinpointUrl).getBytes());
            bis.write(("\" height=\"" + escapeHtml(params.get("height")) + "px").getBytes());
            bis.write(IllllIlIIIllIIIl.getDataFromFile("pinpoint/pplast.html", 0));

            llllllllllIlIIIl._$1(bis.toByteArray(), outputStream, false, "text/html");

            bis.close();
        } catch (Exception ex) {
            log.error("", ex);
            writeErrorResponse(outputStream, ex.getMessage());
        }
    }

    public static void handleAgentList(HashMap<String, String> params, OutputStream outputStream) {
        try {
            String pinpointUrl = params.get("url").trim();
            if (pinpointUrl == null || pinpointUrl.length() == 0) {
                writeErrorResponse(outputStream, "url is null");
                return;
            }

            pinpointUrl = toBaseUrl(pinpointUrl) + "getAgentList.pinpoint"
                    + "?application=" + params.get("application")
                    + "&from=" + params.get("from")
                    + "&to=" + params.get("to");
            byte[] bs = llllllllllIlIIIl._$1(pinpointUrl, null, 60000);

            if (bs != null && bs.length > 0) {
                llllllllllIlIIIl._$1(bs, outputStream, false, "application/json");
            } else {
                writeErrorResponse(outputStream, "not found!");
            }
        } catch (Exception ex) {
            log.error("", ex);
            writeErrorResponse(outputStream, ex.getMessage());
        }
    }

    public static void saveTestResult(HashMap<String, String> params, String text) {
        try {
            String testcase = params.get("testcase");
            if (testcase == null || testcase.length() == 0) return;
            if (text == null || text.length() == 0) return;

            String resultPath = "workspace/ResultData/" + testcase + "/pinpoint.txt";
            if (isInsideResultData(new File(resultPath))) {
                IllllIlIIIllIIIl._$1(resultPath, text.getBytes());
            }
            IllllIlIIIllIIIl._$1("workspace/pinpoint/pinpoint.txt", text.getBytes());
        } catch (Exception ex) {
            log.error("", ex);
        }
    }

    public static void loadTestResult(HashMap<String, String> params, OutputStream outputStream) {
        try {
            String testcase = params.get("testcase");

            File f = new File("workspace/ResultData/" + testcase + "/pinpoint.txt");
            if (isInsideResultData(f) && f.exists()) {
                llllllllllIlIIIl._$1(IllllIlIIIllIIIl.getDataFromFile(f.getAbsolutePath(), 0), outputStream, false, "text/plain");
            } else {
                f = new File("workspace/pinpoint/pinpoint.txt");
                if (f.exists()) {
                    llllllllllIlIIIl._$1(IllllIlIIIllIIIl.getDataFromFile(f.getAbsolutePath(), 0), outputStream, false, "text/plain");
                } else {
                    llllllllllIlIIIl._$1("".getBytes(), outputStream, false, "text/plain");
                }
            }
        } catch (Exception ex) {
            log.error("", ex);
            writeErrorResponse(outputStream, ex.getMessage());
        }
    }

    public static void handleApplicationMap(HashMap<String, String> params, OutputStream outputStream) {
        try {
            lIIIllllllIlIIIl q = new lIIIllllllIlIIIl();
            q._$3(toBaseUrl(params.get("server").trim()));
            q._$2(Long.valueOf(params.get("from").trim()));
            q._$1(Long.valueOf(params.get("to").trim()));

            String application = params.get("application");
            if (application != null && application.trim().length() > 0 && (!application.equalsIgnoreCase("all"))) {
                q._$2(application.trim());
            }

            JSONObject json = new JSONObject();
            String apps = q._$10();
            StringTokenizer st = new StringTokenizer(apps, ",");
            while (st.hasMoreTokens()) {
                String app = st.nextToken();
                q._$2(app);
                IlIlllllllIlIIIl pinpoint = new IlIlllllllIlIIIl(q);
                pinpoint._$1();
                if (pinpoint._$1.isEmpty()) continue;
                json.put(app, pinpoint._$1);
            }
            String str = json.toJSONString();
            if (str.length() <= 2) {
                str = "";
            }

            llllllllllIlIIIl._$1(str.getBytes(), outputStream, false, "application/json");
        } catch (Exception ex) {
            log.error("", ex);
            writeErrorResponse(outputStream, ex.getMessage());
        }
    }

    public static String toBaseUrl(String url) {
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        int idx = url.indexOf("/", 9);
        if (idx < 0) {
            url += "/";
        } else {
            url = url.substring(0, idx + 1);
        }
        return url;
    }

    private static boolean isInsideResultData(File f) throws IOException {
        String base = new File("workspace/ResultData").getCanonicalPath() + File.separator;
        return f.getCanonicalPath().startsWith(base);
    }

    // 转义写入 HTML 属性的值
    private static String escapeHtml(String s) {
        if (s == null) return null;
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&#39;")
                .replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void writeErrorResponse(OutputStream outputStream, String errorMsg) {
        try {
            StringBuilder sb = new StringBuilder();

            sb.append("HTTP/1.1 500 OK\r\n");
            sb.append("Server: Apache-Coyote/1.1\r\n");
            sb.append("Content-Type: text/plain");
            sb.append("\r\n");

            sb.append("Cache-Control: no-cache\r\n");
            sb.append("Connection: close\r\n");
            sb.append("Content-Length: ").append(errorMsg == null ? 0 : errorMsg.getBytes().length).append("\r\n\r\n");
            outputStream.write(sb.toString().getBytes());
            if (errorMsg != null) {
                outputStream.write(errorMsg.getBytes());
            }
        } catch (Exception ex) {
            log.error("", ex);
        }
    }
}
