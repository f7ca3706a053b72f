package com.quatetia.adtd.adtlab.appCore.loginMail;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text mails through an SMTP server with the account's user name and password
 * (JavaMail). The server is smtp.gmail.com:465 over SSL unless the system properties
 * {@link #PROPERTY_HOST}, {@link #PROPERTY_PORT} and {@link #PROPERTY_SSL} name another one, e.g.
 * a test server on 127.0.0.1. Sending blocks, so call it off the main thread (SendMailTask does).
 */
public class GMailSender extends javax.mail.Authenticator {

    public static final String TAG = "GMailSender";

    /** System property with the SMTP host name. */
    public static final String PROPERTY_HOST = "adtlab.smtp.host";
    /** System property with the SMTP port. */
    public static final String PROPERTY_PORT = "adtlab.smtp.port";
    /** System property, "true" or "false": connect over SSL. Default: only for port 465. */
    public static final String PROPERTY_SSL = "adtlab.smtp.ssl";

    public static final String DEFAULT_HOST = "smtp.gmail.com";
    public static final int DEFAULT_PORT = 465;
    private static final int SSL_PORT = 465;

    /** Connect and read timeout, in milliseconds, so a dead server does not hang the task. */
    private static final String TIMEOUT_MS = "30000";

    private final String user;
    private final String password;
    private final Session session;

    public GMailSender(String user, String password) {
        this.user = user;
        this.password = password;

        String host = getHost();
        int port = getPort();
        boolean ssl = isSsl(port);

        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", ssl ? "smtps" : "smtp");
        props.setProperty("mail.host", host);
        String prefix = ssl ? "mail.smtps." : "mail.smtp.";
        props.setProperty(prefix + "host", host);
        props.setProperty(prefix + "port", String.valueOf(port));
        props.setProperty(prefix + "auth", "true");
        props.setProperty(prefix + "connectiontimeout", TIMEOUT_MS);
        props.setProperty(prefix + "timeout", TIMEOUT_MS);
        props.setProperty(prefix + "writetimeout", TIMEOUT_MS);
        if (ssl) {
            props.setProperty("mail.smtps.ssl.checkserveridentity", "true");
        } else {
            // Switches to TLS when the server offers it; a plain local server is used as it is.
            props.setProperty("mail.smtp.starttls.enable", "true");
        }

        // getInstance, not getDefaultInstance: the default session keeps the first properties.
        session = Session.getInstance(props, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    /**
     * @param recipients one address or several separated by commas
     * @throws Exception when an address is wrong or the server refuses the mail
     */
    public synchronized void sendMail(String subject, String body, String sender, String recipients)
            throws Exception {
        if (recipients == null || recipients.trim().isEmpty()) {
            throw new MessagingException("No recipients");
        }
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients.trim()));
        message.setSubject(subject, "UTF-8");
        message.setText(body == null ? "" : body, "UTF-8");
        message.setSentDate(new Date());
        Transport.send(message);
    }

    private static String getHost() {
        String host = System.getProperty(PROPERTY_HOST);
        return host == null || host.trim().isEmpty() ? DEFAULT_HOST : host.trim();
    }

    private static int getPort() {
        String port = System.getProperty(PROPERTY_PORT);
        if (port != null) {
            try {
                int value = Integer.parseInt(port.trim());
                if (value > 0 && value <= 65535) return value;
            } catch (NumberFormatException e) {
                // the default below
            }
        }
        return DEFAULT_PORT;
    }

    private static boolean isSsl(int port) {
        String ssl = System.getProperty(PROPERTY_SSL);
        if (ssl == null || ssl.trim().isEmpty()) return port == SSL_PORT;
        return Boolean.parseBoolean(ssl.trim());
    }
}
