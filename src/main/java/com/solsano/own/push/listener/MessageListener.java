/*
 * Receives Smack packets, treats each one as a chat Message, and on a new background thread passes
 * any body that is non-null and not the literal text "null" to NotifyTools.showPushNotify.
 * getMessageListener lazily creates one shared listener, which keeps the Context from the call
 * that created it.
 */
package com.solsano.own.push.listener;

import android.content.Context;

import com.solsano.kbandroid.service.NotifyTools;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class MessageListener implements PacketListener {
	static MessageListener messageListener;
	private Context context;

	public static MessageListener getMessageListener(Context con) {
		if (messageListener == null) {
			messageListener = new MessageListener(con);
		}
		return messageListener;
	}

	public MessageListener(Context con) {
		this.context = con;
	}

	@Override
	public void processPacket(final Packet packet) {

		// Each packet gets its own short-lived thread, so processPacket returns at once; an
		// exception while showing the notification is printed and dropped.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = (Message) packet;
				if (message != null) {
					if (message.getBody() != null) {
						if (!message.getBody().equals("null")) {
							try {
								NotifyTools.showPushNotify(context, message.getBody());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

		}).start();
	}
}
