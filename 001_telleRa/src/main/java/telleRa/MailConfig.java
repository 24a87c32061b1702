/*
 * Holds the settings for one SMTP mail (server, optional login, addresses, subject, body and
 * attachment names) and turns the server part into Properties keyed by mail.smtp names.
 */
package telleRa;

import java.util.Properties;

public class MailConfig {
	public String host; 
	/**
	 * Kept as text with a default of 25, and copied into the properties unchanged.
	 */
	public String port = "25";
	public boolean auth = false;
	
	public String username;
	public String password;

	public String sender;
	public String recipient;
	public String subject;
	public String content;
	
	public String[] attachments;
	
	/**
	 * Only host, port and the auth flag go into the result; login, addresses, content and
	 * attachments stay on this object.
	 */
	public Properties toProperties(){  
		Properties p = new Properties(); 
        // Properties is a Hashtable, so a null host or port makes put throw NullPointerException;
        // set host first.
        p.put("mail.smtp.host",this.host);  
        p.put("mail.smtp.port", this.port);  
        // The flag is stored as the text true or false, like the port.
        p.put("mail.smtp.auth", auth? "true":"false");
        return p;  
	}
	
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public boolean isAuth() {
		return auth;
	}
	public void setAuth(boolean auth) {
		this.auth = auth;
	}
	public String[] getAttachments() {
		return attachments;
	}
	public void setAttachments(String[] attachments) {
		this.attachments = attachments;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getRecipient() {
		return recipient;
	}
	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
