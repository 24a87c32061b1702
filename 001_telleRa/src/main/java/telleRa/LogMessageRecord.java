package telleRa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LogMessageRecord {
  public String name;
  /**
   * This stays -1 until set, so getField(5) then returns "-1".
   */
  public int index = -1;
  public boolean isBinary = false;
  public String path = null;
  public int type = 0;
  public String target = null;
  public String message = null;
  public byte[] data = null;
  public byte[] payload = null;

  public String detail = null;

  /**
   * This list is shared by every entry, and the 100 is only its starting capacity.
   */
  public static ArrayList<LogMessageRecord> entries = new ArrayList<LogMessageRecord>(100);

  public String getField(int index) {
    if (index == 0) {
      return name;
    } else if (index == 1) {
      // a backquote separates the target from its detail text
      if (target != null) {
        // Only a backquote after the first character splits the value. The part before it stays in
        // target and the rest goes to detail, so "a@b`x" becomes target "a@b" and detail "x".
        // Because this rewrites target, getField(3) sees the split value only after getField(1)
        // has run once.
        int pos = target.indexOf("`");
        if (pos > 0) {
          detail = target.substring(pos + 1);
          target = target.substring(0, pos);
        }
      }
      if (target != null && target.contains("@")) {
        // Every segment after the first "@" is joined onto path. For example, path "/p" and target
        // "a@b@c" give "/p /b /c".
        String str = target.substring(target.indexOf("@") + 1);
        return path + " /" + str.replaceAll("@", " /");
      } else {
        return path;
      }
    } else if (index == 2) {
      if (type == 0) {
        // && binds tighter than ||, so these message prefixes and suffix turn a type 0 entry into
        // "info" even when isBinary is false.
        if (isBinary && data != null && data[0] == 2 || (message != null && (message.startsWith("cpu = ") || message.startsWith("阻塞") || message.endsWith(" to stop")))) {
          return "info";
        } else {
          return "error";
        }
      } else if (type == 1) {
        return "warn";
      } else if (type == 2) {
        return "info";
      } else if (type == 4) {
        return "video";
      } else if (type == 5) {
        return "audio";
      } else {
        // Type 3 and any value outside 0 to 5 fall through to "debug".
        return "debug";
      }
    } else if (index == 3) {
      if (target != null && target.contains("@")) {
        // Only the text before the first "@" is shown here, so "a@b@c" gives "a".
        String str = target.substring(0, target.indexOf("@"));
        return str;
      }
      return target;
    } else if (index == 4) {
      // The branch order decides the text. Binary data is formatted first, then non-binary data
      // gets the chart prompt, then a payload or a message starting with two backquotes gets the
      // log prompt.
      if (isBinary) {
        return format(false);
      } else if (data != null) {
        if (Resources.languageIndex == 1) {
          return type == 4 ? "请双击记录来查看视频指标" : "请双击记录来查看音频指标";
        } else
        return type == 4 ? "double click to show video chart" : "double click to show audio chart";
      } else if (payload != null || message.startsWith("``")) {
        if (Resources.languageIndex == 1) {
          return "请双击记录来查看该虚拟用户与服务器的交互日志";
        } else
        return "double click to show vuser log";
      } else if (message.equals("user detail")) {
        if (Resources.languageIndex == 1) {
          return "由于脚本循环，且启用了“用户详情”，用户详情统计可能内存占用高，导致影响业务响应时间。因此，自动删除部分统计数据，减少内存占用，但将导致“用户详情”的统计出现偏差。";
        } else
        return "Because the script has a loop and the 'user detail' are enabled, Therefore, the automatic deletion of some statistics to reduce memory consumption, but will lead to 'user detail' statistical deviation.";
      } else {
        return message;
      }
    } else if (index == 5) {
      return String.valueOf(this.index);
    } else {
      return null;
    }
  }

  public int getType() {
    return type;
  }

  public String getMessage(int language) {
    try {
      if (language == 1) { // UTF-8
        // The message chars are turned back into ISO-8859-1 bytes and decoded again in the chosen
        // charset. Any other language value, or any exception such as one from a null message,
        // returns message as it is.
        return new String(message.getBytes("iso-8859-1"), "UTF-8");
      } else if (language == 2) { // GBK
        return new String(message.getBytes("iso-8859-1"), "GBK");
      }
    } catch (Exception e) {
    }
    return message;
  }

  public String format(boolean alwaysEnglish) {
    StringBuilder buffer = new StringBuilder();
    try {
      LogMessageHeader log = new LogMessageHeader();
      log.parse(data);

      // alwaysEnglish overrides the language switch. On an exception, the text appended so far is
      // returned, and it may be empty.
      if (Resources.languageIndex == 1 && !alwaysEnglish) {
        appendChinese(buffer, log);
      } else {
        appendEnglish(buffer, log);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return buffer.toString();
  }

  public void attach(HashMap<Integer, RequestNode> res) {
    StringBuilder buffer = new StringBuilder();
    try {
      LogMessageHeader log = new LogMessageHeader();
      log.parse(data);

      if (Resources.languageIndex == 1) {
        appendChinese(buffer, log);
      } else {
        appendEnglish(buffer, log);
      }

      // If nothing is keyed by log.shortValue, the key one below is tried. If neither is found, the built
      // text is dropped.
      RequestNode res2 = res.get(log.shortValue);
      if (res2 == null) {
        res2 = res.get(log.shortValue - 1);
      }
      if (res2 != null) {
        // Later text goes on a new line after a CRLF, so earlier attached text is kept.
        if (res2.errorMessage == null || res2.errorMessage.length() == 0) {
          res2.errorMessage = buffer.toString();
        } else {
          res2.errorMessage += "\r\n" + buffer.toString();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static HashMap<Integer, String> recordCodes = new HashMap<Integer, String>();

  public void appendEnglish(StringBuilder buffer, LogMessageHeader log) {
    if (log.head1 == 0) {
      // This shared table is filled once, on the first record whose log.head1 is 0, by whichever
      // append method runs first. Both methods put identical pairs, so the two lists must stay
      // alike.
      if (recordCodes.size() == 0) {
        recordCodes.put(1, "200");
        recordCodes.put(2, "201");
        recordCodes.put(3, "202");
        recordCodes.put(4, "203");
        recordCodes.put(5, "204");
        recordCodes.put(6, "206");
        recordCodes.put(7, "300");
        recordCodes.put(8, "301");
        recordCodes.put(9, "302");
        recordCodes.put(10, "304");
        recordCodes.put(11, "307");
        recordCodes.put(12, "400");
        recordCodes.put(13, "401");
        recordCodes.put(14, "403");
        recordCodes.put(15, "404");
        recordCodes.put(16, "407");
        recordCodes.put(17, "408");
        recordCodes.put(18, "480");
        recordCodes.put(19, "500");
        recordCodes.put(20, "501");
        recordCodes.put(21, "502");
        recordCodes.put(22, "503");
        recordCodes.put(23, "504");
        recordCodes.put(24, "505");
      }

      buffer.append("receive ").append(log.intValue);
      String code = recordCodes.get(log.head2);
      if (code != null) {
        buffer.append("[").append("record = ").append(code).append("]");
      }
      appendAt(buffer, log);
      if (log.name != null) {
        buffer.append(", ip:port = ").append(log.name);
      }
      buffer.append("\r\n");
      if (log.body != null) {
        buffer.append(log.body);
      }
    } else if (log.head1 == 1) {
      buffer.append("create connection failed");
      if (log.name != null) {
        buffer.append(", ip:port = ").append(log.name);
      }

      // For log.head2 values 3 and 1, neither the time nor the location is appended. All other
      // values get both.
      if (log.head2 == 3) {
        buffer.append(", [bind ip ").append(log.body).append(" failed]");
      } else if (log.head2 == 1) {
        if (log.intValue == 0) {
          buffer.append(", [bind port failed, maybe not more port for load agent, because TCP at fin-wait state]");
        } else {
          buffer.append(", [bind port ").append(log.intValue).append(" failed]");
        }
      } else {
        if (log.head2 == 2) {
          buffer.append(", because tls failed! ");
        } else {
          if (log.body != null) {
            buffer.append(", because ");
            buffer.append(log.body);
          }
        }

        buffer.append(", [time = ").append(log.intValue).append(" ms]");
        appendAt(buffer, log);
      }
    } else if (log.head1 == 2) {
      buffer.append("tcp connection time is ").append(log.intValue).append(" ms");
      if (log.name != null) {
        buffer.append(", ip:port = ").append(log.name);
      }
    } else if (log.head1 == 3) {
      buffer.append("[hope time = ");
      buffer.append(log.body);
      buffer.append("s] but");
      if (log.head2 == 0) {
        buffer.append(" over time");
      } else if (log.head2 == 1) {
        buffer.append(" server close tcp [time = ").append(log.intValue).append(" ms]");
      } else if (log.head2 == 2) {
        buffer.append(" over time when receiving body");
      } else if (log.head2 == 3) {
        buffer.append(" server close tcp [time = ").append(log.intValue).append(" ms] when receiving body");
      }
      appendAt(buffer, log);
      if (log.name != null) {
        buffer.append(", ip:port = ").append(log.name);
      }
    } else if (log.head1 == 4) {
      buffer.append("can't get parameter '");
      if (log.body != null) {
        buffer.append(log.body);
      }
      buffer.append("'");
      appendAt(buffer, log);
    } else if (log.head1 == 5) {
      buffer.append("replace parameter '");
      if (log.body != null) {
        buffer.append(log.body);
      }
      buffer.append("' failed");
      appendAt(buffer, log);
    }
  }

  /**
   * This mirrors appendEnglish branch for branch, so change both together.
   */
  public void appendChinese(StringBuilder buffer, LogMessageHeader log) {
    if (log.head1 == 0) {
      if (recordCodes.size() == 0) {
        recordCodes.put(1, "200");
        recordCodes.put(2, "201");
        recordCodes.put(3, "202");
        recordCodes.put(4, "203");
        recordCodes.put(5, "204");
        recordCodes.put(6, "206");
        recordCodes.put(7, "300");
        recordCodes.put(8, "301");
        recordCodes.put(9, "302");
        recordCodes.put(10, "304");
        recordCodes.put(11, "307");
        recordCodes.put(12, "400");
        recordCodes.put(13, "401");
        recordCodes.put(14, "403");
        recordCodes.put(15, "404");
        recordCodes.put(16, "407");
        recordCodes.put(17, "408");
        recordCodes.put(18, "480");
        recordCodes.put(19, "500");
        recordCodes.put(20, "501");
        recordCodes.put(21, "502");
        recordCodes.put(22, "503");
        recordCodes.put(23, "504");
        recordCodes.put(24, "505");
      }

      buffer.append("收到响应码为 ").append(log.intValue);
      String code = recordCodes.get(log.head2);
      if (code != null) {
        buffer.append("[").append("但录制时响应码是： ").append(code).append("]");
      }
      appendAt(buffer, log);
      if (log.name != null) {
        buffer.append(", ip:port = ").append(log.name);
      }
      buffer.append("\r\n");
      if (log.body != null) {
        buffer.append(log.body);
      }
    } else if (log.head1 == 1) {
      buffer.append("创建连接失败");
      if (log.name != null) {
        buffer.append(", ip:port = ").append(log.name);
      }

      if (log.head2 == 3) {
        buffer.append(", 绑定IP地址 ").append(log.body).append(" 失败，请确认IP地址存在");
      } else if (log.head2 == 1) {
        if (log.intValue == 0) {
          buffer.append(", 绑定端口失败，可能由于频繁建立并关闭TCP导致TCP处于fin-wait状态未结束，而系统所有端口都被占用，无法再分配新的端口。");
        } else {
          buffer.append(", 绑定端口 ").append(log.intValue).append(" 失败，请确认端口未被占用。");
        }
      } else {
        if (log.head2 == 2) {
          buffer.append("， 因为创建TLS/SSL失败。");
        } else if (log.body != null) {
          buffer.append(", 因为\"");
          buffer.append(log.body);
          buffer.append("\"");
        }
        buffer.append("，花费时间为 ").append(log.intValue).append(" 毫秒。");
        appendAt(buffer, log);
      }
    } else if (log.head1 == 2) {
      buffer.append("TCP连接建立时间为 ").append(log.intValue).append(" 毫秒");
      if (log.name != null) {
        buffer.append(", ip:port = ").append(log.name);
      }
    } else if (log.head1 == 3) {
      buffer.append("超时时间设置为 ").append(log.body).append(" 秒，");
      if (log.head2 == 0) {
        buffer.append("服务器无返回数据，响应时间超过该值，即超时。");
      } else if (log.head2 == 1) {
        buffer.append("但服务器在 ").append(log.intValue).append(" 毫秒时关闭TCP连接，且未收到任何数据。");
      } else if (log.head2 == 2) {
        buffer.append("服务器返回部分数据，但响应时间超过该值仍然没接收完所有数据，即超时。");
      } else if (log.head2 == 3) {
        buffer.append("但服务器在 ").append(log.intValue).append(" 毫秒时关闭TCP连接，只接收了部分数据，未完成所有数据发送服务器就关闭TCP连接。");
      }
      appendAt(buffer, log);
      if (log.name != null) {
        buffer.append(", ip:port = ").append(log.name);
      }
    } else if (log.head1 == 4) {
      buffer.append("无法从响应内容关联获取参数 ");
      if (log.body != null) {
        buffer.append(log.body);
      }
      buffer.append(" 的值");
      appendAt(buffer, log);
    } else if (log.head1 == 5) {
      buffer.append("替换参数 ");
      if (log.body != null) {
        buffer.append(log.body);
      }
      buffer.append(" 失败，请确认关联成功或该参数已经在参数列表配置。");
      appendAt(buffer, log);
    }
  }

  public void appendAt(StringBuilder buffer, LogMessageHeader log) {
    // A log.shortValue of 60000 or more never gets a location.
    if (log.shortValue < 60000) {
      String lineCode = String.valueOf(log.head4);
      // If no map is keyed by this line code, nothing is appended. The scan below runs only when
      // this map exists but lacks the entry.
      HashMap at = LogWriter.urlIndexStrings.get(lineCode);
      if (at != null) {
        String str = (String) at.get(log.shortValue);
        if (str == null && LogWriter.urlIndexStrings.size() > 1) {
          // fall back to the first other map that knows this line
          Iterator iterator = LogWriter.urlIndexStrings.entrySet().iterator();
          // The scan also covers the map already tried. The first hit in iteration order wins.
          while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            HashMap value = (HashMap) entry.getValue();
            if (value.containsKey(log.shortValue)) {
              str = (String) value.get(log.shortValue);
              break;
            }
          }
        }
        if (str != null) {
          buffer.append(" at ").append(str);
        }
      }
    }
  }

  public static String translate(String message) {
    // Only exact whole-string matches are translated. Anything else, including text that merely
    // contains one of these phrases, comes back unchanged.
    if (Resources.languageIndex != 1) {
      return message;
    }

    if (message.equals("connection failed")) return "连接失败";
    if (message.equals("over time")) return "超时时间";
    if (message.equals("server close tcp")) return "关闭TCP连接";
    if (message.equals("receiving body")) return "部分数据";
    if (message.equals("bind port")) return "绑定端口";
    if (message.equals("can't find")) return "无法找到";
    if (message.equals("parameter")) return "参数";
    if (message.equals("connect timed out")) return "连接失败";

    return message;
  }
}
