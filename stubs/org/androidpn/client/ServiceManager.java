// Stand-in for the AndroidPN client's ServiceManager (no XMPP push server is available): starting it creates this installation's local push user name, which XmppManager reports.
package org.androidpn.client;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ServiceManager {
	static final String PREFS = "client_preferences";
	static final String XMPP_USERNAME = "XMPP_USERNAME";

	private final Context mContext;
	private int mNotificationIcon;

	public ServiceManager(Context context) {
		mContext = context;
	}

	public void setNotificationIcon(int iconId) {
		mNotificationIcon = iconId;
	}

	public void startService() {
		// Starts no service or XMPP connection, unlike AndroidPN; it only makes and keeps the user
		// name.
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String username = prefs.getString(XMPP_USERNAME, "");
		if (username.length() == 0) {
			username = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(XMPP_USERNAME, username).commit();
		}
		XmppManager.username = username;
	}
}
