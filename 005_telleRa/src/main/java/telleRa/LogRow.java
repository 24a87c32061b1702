/*
 * Holds one log record and turns it into the text of a table row through getText, which takes
 * column indexes 0 to 5. When bytes holds an agent status header, it is parsed into
 * AgentStatHeader and written out in English or Chinese by appendEnglish or appendChinese, chosen
 * by Resources.languageIndex. buildLog returns that text, while attachTo appends it to the
 * errorMessage of a matching RequestNode. Both writers share the static statusCodes table, which
 * is filled on the first type 0 header. appendLocation adds a source location taken from
 * LogRecorder.entryIndex.
 */
package telleRa;

import java.util.ArrayList;
import java.util.HashMap;

public class LogRow{
	/**
	 * A static list, so all records share it; the 100 is only an initial capacity, not a limit.
	 */
	public static ArrayList<LogRow> instances = new ArrayList<LogRow>(100);
	/**
	 * Maps a header subtype index to a status code text, for example 15 to "404". It starts empty
	 * and is filled by whichever of appendEnglish or appendChinese first writes a type 0 header.
	 */
	public static HashMap<Integer, String> statusCodes = new HashMap<Integer, String>();
	public int id = -1;
	/**
	 * When true, column 4 shows the text built by buildLog instead of a hint or the content.
	 */
	public boolean detailed = false;
	public String title;
	public String name = null;
	public int type = 0;//0 error, 1 warn, 2 info, 4 video, 5 audio, otherwise debug
	public String target = null;
	public String content = null;
	/**
	 * When not null, bytes is parsed as an AgentStatHeader by buildLog and attachTo. In getText it
	 * also makes column 4 show a double-click hint, unless detailed is set.
	 */
	public byte[] bytes = null;
	public byte[] altBytes = null;
	public String extra = null;
	
	/**
	 * Returns the text for column col, or null for any col outside 0 to 5.
	 */
	public String getText(int col) {
		if(col == 0)
			return this.title;
		else if(col == 1) {
			// This step changes the record. The first col 1 call cuts target at its first backtick
			// and stores the tail in extra, so later calls see the shorter target. A backtick at
			// index 0 gives p == 0, and no cut is made.
			if(this.target != null) {
				int p = this.target.indexOf("`");
				if(p > 0) {
					this.extra = this.target.substring(p+1);
					this.target = this.target.substring(0, p);
				}
			}
			// Example: name "n" and target "a@b@c" give "n /b /c", because every "@" after the
			// first becomes " /". Column 3 returns the part before the first "@", here "a".
			if(this.target != null && this.target.contains("@")) {
				String left = this.target.substring(this.target.indexOf("@")+1);
				String right = left.replaceAll("@", " /");
				return this.name + " /" + right;
			}
			return this.name;
		}
		else if(col == 2) {
			// Type 3, and every value not listed, falls through to "debug".
			if(this.type == 0) 
				return "error";
			else if(this.type == 1)
				return "warn";
			else if(this.type == 2)
				return "info";
			else if(this.type == 4)
				return "video";
			else if(this.type == 5)
				return "audio";
			else
				return "debug";
		}
		else if(col == 3) {
			if(this.target != null && this.target.contains("@")) {
				return this.target.substring(0, this.target.indexOf("@"));
			}
			else
				return this.target;
		}
		else if(col == 4) {
			// The checks run in order: detailed, then bytes, then altBytes or content starting
			// with two backticks, then plain content; the first match wins. With bytes set, type 4
			// gets the video hint and any other type gets the audio hint.
			if(this.detailed)
				return this.buildLog(false);
			else if(this.bytes != null)
				if(Resources.languageIndex == 1)
					if(type == 4)
						return "请双击记录来查看视频指标";
					else
						return "请双击记录来查看音频指标";
				else
					if(type == 4)
						return "double click to show video chart";
					else
						return "double click to show audio chart";
			else if(this.altBytes != null || this.content.startsWith("``"))
				if(Resources.languageIndex == 1)
					return "请双击记录来查看该虚拟用户与服务器的交互日志";
				else
					return "double click to show vuser log";
			else {
				// The content "user detail" acts as a marker and is replaced by a fixed notice in
				// the current language.
				if(this.content.equals("user detail")) {
					if(Resources.languageIndex == 1)
						return "由于脚本循环，且启用了“用户详情”，用户详情统计可能内存占用高，导致影响业务响应时间。因此，自动删除部分统计数据，减少内存占用，但将导致“用户详情”的统计出现偏差。";
					else
						return "Because the script has a loop and the 'user detail' are enabled, Therefore, the automatic deletion of some statistics to reduce memory consumption, but will lead to 'user detail' statistical deviation.";
				}
				return this.content;
			}
		}
		else if(col == 5) {
			return String.valueOf(this.id);
		}
		return null;
	}
	
	public int getType() {
		return this.type;
	}
	
	/**
	 * Turns content back into ISO-8859-1 bytes and decodes them as UTF-8 for encode 1 or GBK for
	 * encode 2, which recovers text that was read with the wrong charset. Any other encode, or any
	 * exception, returns content unchanged.
	 */
	public String decodeContent(int encode) {
		try{
			if(encode == 1) {
				return new String(this.content.getBytes("iso-8859-1"), "UTF-8");
			}
			else if(encode == 2) {
				return new String(this.content.getBytes("iso-8859-1"), "GBK");
			}
		}catch(Exception e) {
		}
		return this.content;
	}

	
	/**
	 * forceEnglish overrides Resources.languageIndex, so English text can be built whatever the UI
	 * language is. If parsing or writing throws, the stack trace is printed and whatever was
	 * appended so far is returned, which can be an empty string.
	 */
	public String buildLog(boolean forceEnglish) {
		StringBuilder sb = new StringBuilder();
		
		try{
			AgentStatHeader cd = new AgentStatHeader();
			cd.parse(this.bytes);
			
			if(Resources.languageIndex == 1 && !forceEnglish) {
				appendChinese(sb, cd);
			}
			else {
				appendEnglish(sb, cd);
			}
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return sb.toString();
	}
	
	/**
	 * The vuser is looked up by cd.id and, failing that, by cd.id - 1. The new text is appended
	 * after a CRLF, or becomes the whole value when the current one is null or empty. If no vuser
	 * matches, nothing is attached.
	 */
	public void attachTo(HashMap<Integer, RequestNode> vuserInfos) {
		StringBuilder sb = new StringBuilder();
		
		try{
			AgentStatHeader cd = new AgentStatHeader();
			cd.parse(this.bytes);
			
			// Unlike buildLog, this has no forceEnglish option; the language always follows
			// Resources.languageIndex.
			if(Resources.languageIndex == 1)
				appendChinese(sb, cd);
			else
				appendEnglish(sb, cd);
			
			RequestNode vuser = vuserInfos.get(cd.id);
			if(vuser == null)
				vuser = vuserInfos.get(cd.id-1);
			if(vuser != null) {
				if(vuser.errorMessage == null || vuser.errorMessage.length() == 0)
					vuser.errorMessage = sb.toString();
				else {
					vuser.errorMessage += "\r\n" + sb.toString();
				}
			}
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void appendEnglish(StringBuilder sb, AgentStatHeader cd) {
		// The output depends on cd.type values 0 to 5. Any other value appends nothing.
		if(cd.type == 0) {
			// Fills the shared table on first use. The size check means it is filled once,
			// whichever writer runs first. The same entries appear in appendChinese, so the two
			// must be kept in step.
			if(statusCodes.size() == 0) {
				statusCodes.put(1, "200");
				statusCodes.put(2, "201");
				statusCodes.put(3, "202");
				statusCodes.put(4, "203");
				statusCodes.put(5, "204");
				statusCodes.put(6, "206");
				statusCodes.put(7, "300");
				statusCodes.put(8, "301");
				statusCodes.put(9, "302");
				statusCodes.put(10, "304");
				statusCodes.put(11, "307");
				statusCodes.put(12, "400");
				statusCodes.put(13, "401");
				statusCodes.put(14, "403");
				statusCodes.put(15, "404");
				statusCodes.put(16, "407");
				statusCodes.put(17, "408");
				statusCodes.put(18, "480");
				statusCodes.put(19, "500");
				statusCodes.put(20, "501");
				statusCodes.put(21, "502");
				statusCodes.put(22, "503");
				statusCodes.put(23, "504");
				statusCodes.put(24, "505");
			}
			// cd.value is the code actually received. cd.subtype, when found in statusCodes, gives
			// the code seen at recording. For example, value 500 with subtype 1 gives "receive
			// 500[record = 200]".
			sb.append("receive " + cd.value);
			String status = statusCodes.get(cd.subtype);
			if(status != null) {
				sb.append("[").append("record = " + status).append("]");
			}
			this.appendLocation(sb, cd);
			if(cd.name != null)
				sb.append(", ip:port = " + cd.name);
			sb.append("\r\n");
			if(cd.message != null)
				sb.append(cd.message);
		}
		else if(cd.type == 1) {
			sb.append("create connection failed");
			if(cd.name != null)
				sb.append(", ip:port = " + cd.name);
			// Subtype 3 reports a bind IP failure held in message. Subtype 1 reports a bind port
			// failure, where value 0 means no specific port. Only the other subtypes add a time in
			// ms and a location.
			if(cd.subtype == 3) {
				sb.append(", [bind ip ").append(cd.message).append(" failed]");
			}
			else if(cd.subtype == 1) {
				if(cd.value == 0)
					sb.append(", [bind port failed, maybe not more port for load agent, because TCP at fin-wait state]");
				else
					sb.append(", [bind port ").append(cd.value).append(" failed]");
			}
			else{
				if(cd.subtype == 2)
					sb.append(", because tls failed! ");
				else if(cd.message != null)
					sb.append(", because ").append(cd.message);
				sb.append(", [time = ").append(cd.value).append(" ms]");
				this.appendLocation(sb, cd);
			}
		}
		else if(cd.type == 2) {
			sb.append("tcp connection time is ").append(cd.value).append(" ms");
			if(cd.name != null)
				sb.append(", ip:port = " + cd.name);
		}
		else if(cd.type == 3) {
			// cd.message carries the expected timeout in seconds and cd.value the elapsed
			// milliseconds. A subtype other than 0 to 3 leaves only the location and address after
			// "but".
			sb.append("[hope time = ");
			sb.append(cd.message);
			sb.append("s] but");
			if(cd.subtype == 0) {
				sb.append(" over time");
			}
			else if(cd.subtype == 1) {
				sb.append(" server close tcp [time = ").append(cd.value).append(" ms]");
			}
			else if(cd.subtype == 2) {
				sb.append(" over time when receiving body");
			}
			else if(cd.subtype == 3) {
				sb.append(" server close tcp [time = ").append(cd.value).append(" ms] when receiving body");
			}
			this.appendLocation(sb, cd);
			if(cd.name != null)
				sb.append(", ip:port = " + cd.name);
		}
		else if(cd.type == 4) {
			// Types 4 and 5 name a parameter from cd.message; a null message gives empty quotes.
			sb.append("can't get parameter '");
			if(cd.message != null)
				sb.append(cd.message);
			sb.append("'");
			this.appendLocation(sb, cd);
		}
		else if(cd.type == 5) {
			sb.append("replace parameter '");
			if(cd.message != null)
				sb.append(cd.message);
			sb.append("' failed");
			this.appendLocation(sb, cd);
		}
	}
	
	/**
	 * Follows appendEnglish branch for branch, with the same cd.type and cd.subtype cases and the
	 * same statusCodes table. A case added to one method is missing from the other unless it is
	 * added there too.
	 */
	public void appendChinese(StringBuilder sb, AgentStatHeader cd) {
		if(cd.type == 0) {
			if(statusCodes.size() == 0) {
				statusCodes.put(1, "200");
				statusCodes.put(2, "201");
				statusCodes.put(3, "202");
				statusCodes.put(4, "203");
				statusCodes.put(5, "204");
				statusCodes.put(6, "206");
				statusCodes.put(7, "300");
				statusCodes.put(8, "301");
				statusCodes.put(9, "302");
				statusCodes.put(10, "304");
				statusCodes.put(11, "307");
				statusCodes.put(12, "400");
				statusCodes.put(13, "401");
				statusCodes.put(14, "403");
				statusCodes.put(15, "404");
				statusCodes.put(16, "407");
				statusCodes.put(17, "408");
				statusCodes.put(18, "480");
				statusCodes.put(19, "500");
				statusCodes.put(20, "501");
				statusCodes.put(21, "502");
				statusCodes.put(22, "503");
				statusCodes.put(23, "504");
				statusCodes.put(24, "505");
			}
			sb.append("收到响应码为 " + cd.value);
			String status = statusCodes.get(cd.subtype);
			if(status != null) {
				sb.append("[").append("但录制时响应码是： " + status).append("]");
			}
			this.appendLocation(sb, cd);
			if(cd.name != null)
				sb.append(", ip:port = " + cd.name);
			sb.append("\r\n");
			if(cd.message != null)
				sb.append(cd.message);
		}
		else if(cd.type == 1) {
			sb.append("创建连接失败");
			if(cd.name != null)
				sb.append(", ip:port = " + cd.name);
			if(cd.subtype == 3) {
				sb.append(", 绑定IP地址 ").append(cd.message).append(" 失败，请确认IP地址存在");
			}
			else if(cd.subtype == 1) {
				if(cd.value == 0)
					sb.append(", 绑定端口失败，可能由于频繁建立并关闭TCP导致TCP处于fin-wait状态未结束，而系统所有端口都被占用，无法再分配新的端口。");
				else
					sb.append(", 绑定端口 ").append(cd.value).append(" 失败，请确认端口未被占用。");
			}
			else{
				if(cd.subtype == 2)
					sb.append("， 因为创建TLS/SSL失败。");
				else if(cd.message != null)
					sb.append(", 因为\"").append(cd.message).append("\"");
				sb.append("，花费时间为 ").append(cd.value).append(" 毫秒。");
				this.appendLocation(sb, cd);
			}
		}
		else if(cd.type == 2) {
			sb.append("TCP连接建立时间为 ").append(cd.value).append(" 毫秒");
			if(cd.name != null)
				sb.append(", ip:port = " + cd.name);
		}
		else if(cd.type == 3) {
			sb.append("超时时间设置为 ").append(cd.message).append(" 秒，");
			if(cd.subtype == 0) {
				sb.append("服务器无返回数据，响应时间超过该值，即超时。");
			}
			else if(cd.subtype == 1) {
				sb.append("但服务器在 ").append(cd.value).append(" 毫秒时关闭TCP连接，且未收到任何数据。");
			}
			else if(cd.subtype == 2) {
				sb.append("服务器返回部分数据，但响应时间超过该值仍然为接收完所有数据，即超时。");
			}
			else if(cd.subtype == 3) {
				sb.append("但服务器在 ").append(cd.value).append(" 毫秒时关闭TCP连接，只接收了部分数据，未完成所有数据发送服务器就关闭TCP连接。");
			}
			this.appendLocation(sb, cd);
			if(cd.name != null)
				sb.append(", ip:port = " + cd.name);
		}
		else if(cd.type == 4) {
			sb.append("无法从响应内容关联获取参数 ");
			if(cd.message != null)
				sb.append(cd.message);
			sb.append(" 的值");
			this.appendLocation(sb, cd);
		}
		else if(cd.type == 5) {
			sb.append("替换参数 ");
			if(cd.message != null)
				sb.append(cd.message);
			sb.append(" 失败，请确认关联成功或该参数已经在参数列表配置。");
			this.appendLocation(sb, cd);
		}
	}
	
	
	public void appendLocation(StringBuilder sb, AgentStatHeader cd) {
		// A location is appended only when cd.id is below 60000 and both levels of the lookup
		// find an entry. Otherwise nothing is appended.
		if(cd.id < 60000) {
			// entryIndex is a two-level lookup: cd.state selects a map, and cd.id selects the
			// location text inside it.
			HashMap<Integer, String> lm = LogRecorder.entryIndex.get(cd.state);
			
			if(lm != null) {
				String line = lm.get(cd.id);
				if(line != null) {
					sb.append(" at ").append(line);
				}
			}
		}
	}
	
	
	/**
	 * Keys are translated only when languageIndex is 1. Unknown keys come back unchanged, and two keys map
	 * to the same text.
	 */
	public static String translate(String key) {
		if(Resources.languageIndex != 1)
			return key;
		if(key.equals("connection failed")) return "连接失败";
		if(key.equals("over time")) return "超时时间";
		if(key.equals("server close tcp")) return "关闭TCP连接";
		if(key.equals("receiving body")) return "部分数据";
		if(key.equals("bind port")) return "绑定端口";
		if(key.equals("can't find")) return "无法找到";
		if(key.equals("parameter")) return "参数";
		if(key.equals("connect timed out")) return "连接失败";
		return key;
	}
}
