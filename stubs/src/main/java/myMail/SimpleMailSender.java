// Stand-in for myMail.SimpleMailSender (outside mail helper no registry serves): sends the end-of-run report as an HTML mail over SMTP through Jakarta Mail (org.eclipse.angus:angus-mail).
package myMail;

import java.util.Date;
import java.util.Properties;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

public class SimpleMailSender {

	/**
	 * Sends content (HTML) from sender to the recipients (separated by ',' or ';') through the SMTP
	 * server host:port; with auth the server is logged in to with user and password. Throws when the
	 * mail cannot be sent.
	 */
	public void run(String content, String recipients, String sender, final String user, final String password,
			String host, String port, boolean auth) throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.port", port == null || port.trim().length() == 0 ? "25" : port.trim());
		props.put("mail.smtp.auth", auth ? "true" : "false");
		Session session = auth ? Session.getInstance(props, new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, password);
			}
		}) : Session.getInstance(props);

		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients.replace(';', ','), false));
		message.setSubject("Testcase Report", "utf-8");
		message.setSentDate(new Date());
		message.setContent(content, "text/html;charset=utf-8");
		Transport.send(message);
	}
}
