/*
 * Holds the fields of one log record as public fields. Each field has a getter and setter that
 * read or write it with no checks or conversion, so direct access and the accessors are
 * interchangeable. Unset numbers read as 0 and unset strings as null.
 */
package telleRa;

public class LogEntry {
	public long timestamp;
	public int level;
	/**
	 * A plain int; nothing here restricts its range.
	 */
	public int encoding;
	public String description;
	public String userName; 
	public String origin;
	public String message;
	public String stackTrace;
	public String tag;
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getEncoding() {
		return encoding;
	}
	public void setEncoding(int encoding) {
		this.encoding = encoding;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getOrigin() {
		return origin;
	}
	public void setOrigin(String origin) {
		this.origin = origin;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getStackTrace() {
		return stackTrace;
	}
	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	} 
	
}
