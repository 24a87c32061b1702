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

            byte[] bytes = HttpClientHelper.fetch(pinpointUrl, null, 10000);
            if (bytes == null || bytes.length == 0) {
                writeErrorResponse(outputStream, "no applications");
                return;
            }
            HttpClientHelper.writeResponse(bytes, outputStream, false, "application/json");
        } catch (Exception ex) {
            log.error("", ex);
            writeErrorResponse(outputStream, ex.getMessage());
        }
    }

    public static void handleQuery(HashMap<String, String> params, OutputStream outputStream) {
        try {
            ThresholdRule q = new ThresholdRule();
            q.setName(toBaseUrl(params.get("server").trim()));
            q.setMax(Long.valueOf(params.get("from").trim()));
            q.setAction(Long.valueOf(params.get("to").trim()));
            q.setIndex((int) (Float.valueOf(params.get("min").trim()) * 1000));
            q.setLevel((int) (Float.valueOf(params.get("max").trim()) * 1000));
            q.setLimit(Integer.valueOf(params.get("limit").trim()));
            q.setMode(Integer.valueOf(params.get("success").trim()));

            saveTestResult(params, q.getName());

            String application = params.get("application");
            if (application != null && application.trim().length() > 0 && (!application.equalsIgnoreCase("all"))) {
                q.setValue(application.trim());
            }

            String url = params.get("url");
            if (url != null && url.trim().length() > 0) {
                q.setMin(url.trim());
            }

            ApplicationFetcher query = new ApplicationFetcher(q);
            HttpClientHelper.writeResponse(query.fetch(), outputStream, true, "application/json");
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
            bis.write(ByteFileUtil.getDataFromFile("pinpoint/ppfirst.html", 0));
            bis.write(escapeHtml(pinpointUrl).getBytes());
            bis.write(("\" height=\"" + escapeHtml(params.get("height")) + "px").getBytes());
            bis.write(ByteFileUtil.getDataFromFile("pinpoint/pplast.html", 0));

            HttpClientHelper.writeResponse(bis.toByteArray(), outputStream, false, "text/html");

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
            byte[] bs = HttpClientHelper.fetch(pinpointUrl, null, 60000);

            if (bs != null && bs.length > 0) {
                HttpClientHelper.writeResponse(bs, outputStream, false, "application/json");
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
                ByteFileUtil.writeFile(resultPath, text.getBytes());
            }
            ByteFileUtil.writeFile("workspace/pinpoint/pinpoint.txt", text.getBytes());
        } catch (Exception ex) {
            log.error("", ex);
        }
    }

    public static void loadTestResult(HashMap<String, String> params, OutputStream outputStream) {
        try {
            String testcase = params.get("testcase");

            File f = new File("workspace/ResultData/" + testcase + "/pinpoint.txt");
            if (isInsideResultData(f) && f.exists()) {
                HttpClientHelper.writeResponse(ByteFileUtil.getDataFromFile(f.getAbsolutePath(), 0), outputStream, false, "text/plain");
            } else {
                f = new File("workspace/pinpoint/pinpoint.txt");
                if (f.exists()) {
                    HttpClientHelper.writeResponse(ByteFileUtil.getDataFromFile(f.getAbsolutePath(), 0), outputStream, false, "text/plain");
                } else {
                    HttpClientHelper.writeResponse("".getBytes(), outputStream, false, "text/plain");
                }
            }
        } catch (Exception ex) {
            log.error("", ex);
            writeErrorResponse(outputStream, ex.getMessage());
        }
    }

    public static void handleApplicationMap(HashMap<String, String> params, OutputStream outputStream) {
        try {
            ThresholdRule q = new ThresholdRule();
            q.setName(toBaseUrl(params.get("server").trim()));
            q.setMax(Long.valueOf(params.get("from").trim()));
            q.setAction(Long.valueOf(params.get("to").trim()));

            String application = params.get("application");
            if (application != null && application.trim().length() > 0 && (!application.equalsIgnoreCase("all"))) {
                q.setValue(application.trim());
            }

            JSONObject json = new JSONObject();
            String apps = q.getValue();
            StringTokenizer st = new StringTokenizer(apps, ",");
            while (st.hasMoreTokens()) {
                String app = st.nextToken();
                q.setValue(app);
                ChartCollector pinpoint = new ChartCollector(q);
                pinpoint.collect();
                if (pinpoint.result.isEmpty()) continue;
                json.put(app, pinpoint.result);
            }
            String str = json.toJSONString();
            if (str.length() <= 2) {
                str = "";
            }

            HttpClientHelper.writeResponse(str.getBytes(), outputStream, false, "application/json");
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
