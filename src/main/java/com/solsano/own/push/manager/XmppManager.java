package com.solsano.own.push.manager;

import android.content.Context;

import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.request.AddAndroidtokenRequest;
import com.solsano.kbandroid.request.GetPushServerinfoService;
import com.solsano.own.push.listener.MessageListener;
import com.solsano.own.tools.PhoneTools;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Push: registers the device's token with the news server and keeps the device logged in to the
 * XMPP push server, whose messages become notifications through MessageListener.
 */
public class XmppManager {
	/** System property naming a trust store whose certificates the push server's TLS may use. */
	public static final String TRUSTSTORE = "kbandroid.push.truststore";
	/** System property giving that trust store's password, if it has one. */
	public static final String TRUSTSTORE_PASSWORD = "kbandroid.push.truststore.password";

	private static String password;

	/** Sends the device's token (its IMEI), and the user's id when logged in, to the news server. */
	public static void addXmmpTokenUser(Context context, String imei) {
		JSONObject params = new JSONObject();
		try {
			params.put("token", imei);
			if (BaseApplication.getLoginUserBean() != null) {
				params.put("userid", BaseApplication.getLoginUserBean().getUserid());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new AddAndroidtokenRequest(context, null).execute(params);
	}

	/**
	 * Connects and logs in (user = IMEI). The first call asks the news server for the push
	 * server's host, port, service (domain) and, optionally, password, and makes the shared
	 * connection; later calls reconnect and log in again on it.
	 */
	public static void ConnectServer(final Context context) {
		final XMPPConnection connection = XmppConnection.connection;
		if (connection != null) {
			login(connection);
			return;
		}
		new GetPushServerinfoService(context, new BaseRequestAsyncTask.RequestServerListener() {

			@Override
			public void onRequestServerBegin() {
			}

			@Override
			public void onRequestServerEnd(Object result) {
				try {
					if (XmppConnection.connection != null) {
						// an earlier reply already made and logged in the shared connection
						return;
					}
					JSONObject info = (JSONObject) result;
					if ("1".equals(info.getString("result"))) {
						ConnectionConfiguration config = new ConnectionConfiguration(info.getString("host"),
								info.getInt("port"), info.getString("service"));
						config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
						if (System.getProperty(TRUSTSTORE) != null) {
							config.setCustomSSLContext(trustStoreContext());
						}
						password = info.optString("password", null);
						final XMPPTCPConnection newConnection = new XMPPTCPConnection(config);
						newConnection.addPacketListener(MessageListener.getMessageListener(context),
								new PacketTypeFilter(Message.class));
						XmppConnection.connection = newConnection;
						// connecting is network work, so not on the main thread
						new Thread(new Runnable() {
							@Override
							public void run() {
								login(newConnection);
							}
						}).start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute(new JSONObject());
	}

	private static synchronized void login(XMPPConnection connection) {
		try {
			if (!connection.isConnected()) {
				connection.connect();
			}
			if (!connection.isAuthenticated()) {
				String imei = PhoneTools.getPhoneInfo().getPhoneIMEI();
				connection.login(imei, password != null ? password : imei);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** A TLS context that trusts the certificates in the trust store named by TRUSTSTORE. */
	private static SSLContext trustStoreContext() throws Exception {
		String storePassword = System.getProperty(TRUSTSTORE_PASSWORD);
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		InputStream in = new FileInputStream(System.getProperty(TRUSTSTORE));
		try {
			store.load(in, storePassword == null ? null : storePassword.toCharArray());
		} finally {
			in.close();
		}
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(store);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, factory.getTrustManagers(), null);
		return context;
	}
}
