// Stand-in for the AndroidPN client's XmppManager (no XMPP push server is available): holds the local push user name set by ServiceManager.startService.
package org.androidpn.client;

public class XmppManager {
	static volatile String username;

	/**
	 * Null until ServiceManager.startService has run in this process.
	 */
	public static String getUsername() {
		return username;
	}
}
