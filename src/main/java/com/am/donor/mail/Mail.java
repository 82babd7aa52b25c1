/*
 * Collects the fields of one message through setters, then send builds and transmits it in a
 * single blocking call. The instance is also its own Authenticator, so the session asks it for the
 * user and password given at construction. send returns false instead of throwing, so callers must
 * check the result. Attachments accumulate across calls and are never cleared, so reusing an
 * instance sends them again.
 */
package com.am.donor.mail;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one HTML mail with attachments over SMTP with authentication. The
 * server is taken from the JVM settings mail.smtp.host and mail.smtp.port;
 * when no host is set, smtp.gmail.com on port 465 over SSL.
 */
public class Mail extends Authenticator {

	private String user;
	private String pass;
	private String[] to;
	private String from;
	private String subject;
	private String body;
	private ArrayList<String> attachments = new ArrayList<String>();

	public Mail(String user, String pass) {
		this.user = user;
		this.pass = pass;
	}

	public void setTo(String[] to) {
		this.to = to;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * Only the path is stored. The file is read when send runs, and a file that can't be attached
	 * makes send return false.
	 */
	public void addAttachment(String path) {
		attachments.add(path);
	}

	/**
	 * @return true when the server took the mail; false when a recipient,
	 *         sender, subject or body is missing or sending fails.
	 */
	public boolean send() {
		// Checked before any session is built; an empty recipient array counts as missing.
		if (to == null || to.length == 0 || from == null || subject == null || body == null) {
			return false;
		}
		try {
			// Passing this as the authenticator is what answers the server's login through
			// getPasswordAuthentication.
			Session session = Session.getInstance(properties(), this);
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(from));
			InternetAddress[] addressTo = new InternetAddress[to.length];
			for (int i = 0; i < to.length; i++) {
				// A malformed address throws AddressException, a MessagingException, so send
				// returns false before anything is sent.
				addressTo[i] = new InternetAddress(to[i]);
			}
			msg.setRecipients(Message.RecipientType.TO, addressTo);
			msg.setSubject(subject);
			msg.setSentDate(new Date());

			Multipart multipart = new MimeMultipart();
			MimeBodyPart bodyPart = new MimeBodyPart();
			// The body is sent as UTF-8 HTML, so markup characters in it are read as markup.
			bodyPart.setContent(body, "text/html; charset=utf-8");
			multipart.addBodyPart(bodyPart);
			for (String path : attachments) {
				MimeBodyPart attachment = new MimeBodyPart();
				attachment.attachFile(new File(path));
				multipart.addBodyPart(attachment);
			}
			msg.setContent(multipart);

			Transport.send(msg);
			return true;
		} catch (MessagingException e) {
			Log.e("Mail", "Could not send mail", e);
		} catch (IOException e) {
			Log.e("Mail", "Could not attach file", e);
		}
		return false;
	}

	private static Properties properties() {
		Properties props = new Properties();
		String host = System.getProperty("mail.smtp.host");
		String port = System.getProperty("mail.smtp.port");
		// SSL is turned on only for the default host. A host set in the JVM properties is used
		// without it, and when mail.smtp.port is unset only the host and auth entries are put,
		// leaving the port to the mail library.
		if (host == null) {
			host = "smtp.gmail.com";
			if (port == null) {
				port = "465";
			}
			props.put("mail.smtp.ssl.enable", "true");
		}
		props.put("mail.smtp.host", host);
		if (port != null) {
			props.put("mail.smtp.port", port);
		}
		props.put("mail.smtp.auth", "true");
		return props;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, pass);
	}
}
