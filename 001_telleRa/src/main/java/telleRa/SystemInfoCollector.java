/*
 * Builds a text summary of a remote host by sending "ps -e", "iostat" and "ifconfig" through an
 * SshShell and parsing each reply into the shared output buffer. The buffer starts with "1\r",
 * then gains a comma-separated process section, a device section and an interface section, and is
 * logged after each one. The buffer is a field and is never cleared here, so repeated calls on one
 * instance keep appending to earlier results. On an exception the error is logged under getName()
 * and whatever was built so far is returned.
 */
package telleRa;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemInfoCollector {
	public StringBuilder output = new StringBuilder(1500);
	/**
	 * Matches only all-digit strings, so a header row such as "PID TTY TIME CMD" is rejected while
	 * "1234" is accepted.
	 */
	public Pattern digitsPattern = Pattern.compile("^\\d+$");

	public String getSystemInfo(SshShell executor) {
		try {
			output.append(1);
			output.append("\r");
			AnalysisLog.logger.info(output.toString());

			boolean flag = false; // 标记是否找到活动进程
			// One retry at most: if the first listing yields no process line, read(2500) is read
			// once more, and then the loop stops.
			int attempt = 1;
			// This local String hides the output field, which is why the buffer is written through
			// this.output below.
			String output = executor.send("ps -e");
			while (output != null && output.length() > 0) {
				StringTokenizer tokenizerLine = new StringTokenizer(output, "\n");
				while (tokenizerLine.hasMoreTokens()) {
					String token = tokenizerLine.nextToken();

					StringTokenizer tokenizer = new StringTokenizer(token, " \t");
					// A row like "1234 ? 00:00:01 sshd" has four columns and yields "sshd
					// (1234),".
					if (tokenizer.countTokens() > 2) { // 列数是否大于2
						// 第一列为进程号
						String previousToken = tokenizer.nextToken();

						// 最后一个非空列为进程名
						String tmp = null;
						while (tokenizer.hasMoreTokens()) {
							String next = tokenizer.nextToken().trim();
							if (next.length() > 0)
								tmp = next;
						} // end while(tokenizer.hasMoreTokens());
						if (tmp == null)
							continue;

						if (digitsPattern.matcher(previousToken).find()) {
							flag = true;
							this.output.append(tmp);
							this.output.append(" (");
							this.output.append(previousToken);
							this.output.append("),");
						} // @end if(pattern)
					} // @end if(tokenizer.countTokens() > 2)
				} // @end while(tokenizerLine.hasMoreTokens())

				if (flag || attempt == 0) {
					break;
				} else {
					attempt--;
					output = executor.read(2500);
				} // @end else
			} // end while(output != null && output.length() > 0)
			// Placeholder entry used when no row had a numeric first column.
			if (!flag)
				this.output.append("null (100000)");
			this.output.append("\r");
			AnalysisLog.logger.info(this.output.toString());

			// 获取磁盘状态
			output = executor.send("iostat");
			if (output != null && output.length() > 0) {
				// 获得状态输出结果中的所有行
				StringTokenizer lineTokenizer = new StringTokenizer(output, "\n");
				String line = null;

				// 是否找到“Device:”行
				boolean flagDeviceStart = false;
				// 是否找到磁盘
				boolean flagDeviceFound = false;
				while (lineTokenizer.hasMoreTokens()) {
					line = lineTokenizer.nextToken().trim();
					// Rows before the header row are ignored, and after it the flag is never
					// reset.
					if (line.startsWith("Device") || line.startsWith("\u78c1\u76d8") || line.startsWith("\u8bbe\u5907")) {
						flagDeviceStart = true;
						continue;
					}

					// 出现安装提示时回复 N
					if (line.contains("Install ") || line.contains("\u5b89\u88c5")) {
						executor.send("N");
						continue;
					}

					if (flagDeviceStart) {
						// The device name is the text before the first space, so "sda 1.20 3.40"
						// adds "sda,". Any later row containing a space is taken as a device.
						int index = line.indexOf(" ");
						if (index > 0) {
							flagDeviceFound = true;
							this.output.append(line.substring(0, index));
							this.output.append(",");
						}
					}
				} // @end while(lineTokenizer.hasMoreTokens())

				if (!flagDeviceFound)
					this.output.append("/,");
			} else {
				this.output.append("/,");
			} // @end if(output != null && output.length() > 0)
			this.output.append("\r");
			AnalysisLog.logger.info(this.output.toString());

			// 下面代码获取网卡以及相关信息
			output = executor.send("ifconfig");
			if (output != null && output.length() > 0) {
				// 获得网输出结果中的所有行
				StringTokenizer lineTokenizer = new StringTokenizer(output, "\n");
				String line = null;
				String interfaceName = null;

				while (lineTokenizer.hasMoreTokens()) {
					line = lineTokenizer.nextToken();
					// interface name
					char ch = line.charAt(0);
					// An unindented line starts a new interface. Its name is the text before the
					// first colon, or before the first space if there is no colon, so "eth0:
					// flags=..." gives "eth0".
					if (ch != '\t' && ch != ' ') {
						int index = line.indexOf(":");

						// 行中没有冒号时以空格分隔
						if (index < 0)
							index = line.indexOf(" ");

						if (index > 0) {
							interfaceName = line.substring(0, index).trim();
						}
						continue;
					} else {
						if (interfaceName == null)
							continue;
					}

					// Clearing the name for loopback makes every indented line of that block skip
					// at the check above.
					if (interfaceName == null || "lo".equalsIgnoreCase(interfaceName)) {
						interfaceName = null;
						continue;
					}

					line = line.trim();
					if (line.startsWith("inet")) {
						Pattern pattern = Pattern.compile(
								"(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)){3}");
						Matcher matcher = pattern.matcher(line);
						if (matcher.find()) {
							this.output.append(interfaceName).append(" (").append(matcher.group()).append(")");
							this.output.append(",");
							interfaceName = null;
						}
					} else if (line.startsWith("inet6")) {
						this.output.append(interfaceName).append(" (").append("ip6").append(")");
						this.output.append(",");
						interfaceName = null;
					}
				} // end while(lineTokenizer.hasMoreTokens())
			} // end if(output != null)

			AnalysisLog.logger.info(this.output.toString());
		} catch (Exception e) {
			AnalysisLog.error(getName(), "void getSystemInfo():", e);
		} // end try

		// Returns the whole accumulated buffer, including text from any earlier calls.
		return this.output.toString();
	} // end method 'getSystemInfo()'

	/**
	 * return 'SystemInfo'
	 */
	public static String getName() {
		return "SystemInfo";
	}
}
