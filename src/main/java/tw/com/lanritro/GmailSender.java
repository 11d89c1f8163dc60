/*
 * Stub mail sender that keeps the account name only for the error text that sendMail throws.
 */
package tw.com.lanritro;

/**
 * Mail sender for the BP / glucose alerts to related parties. No mail library or account is
 * configured in this build, so sendMail always throws; its callers catch Exception and log it.
 */
public class GmailSender {
	private String user;

	public GmailSender(String user, String password) {
		// The password is not stored.
		this.user = user;
	}

	public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
		throw new Exception("Mail is not configured: " + user + " cannot send \"" + subject + "\" to " + recipients);
	}
}
