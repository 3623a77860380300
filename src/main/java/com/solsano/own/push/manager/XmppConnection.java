package com.solsano.own.push.manager;

import android.content.Context;

import org.jivesoftware.smack.XMPPConnection;

/**
 * Holds the one push connection of the app.
 */
public class XmppConnection {
	static XMPPConnection connection;

	/**
	 * The shared connection. While there is none yet this starts XmppManager.ConnectServer, which
	 * makes it in the background, and returns null.
	 */
	public static XMPPConnection getConnection(Context context) {
		if (connection == null) {
			XmppManager.ConnectServer(context);
		}
		return connection;
	}
}
