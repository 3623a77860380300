/*
 * A background service that, on each start command, runs a worker thread to keep an XMPP push
 * connection alive. If the connection is up but unauthenticated, it logs in. While connected it
 * sends a small heartbeat packet, and when disconnected it reconnects.
 */
package com.solsano.kbandroid.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.solsano.own.push.manager.XmppConnection;
import com.solsano.own.push.manager.XmppManager;
import com.solsano.own.tools.PhoneTools;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;

public class PushService extends Service {

	public static final String ACTION = "com.kbandroid.service.PushService";

	/**
	 * Static so the worker thread can reach the service as a Context; it is reassigned on every
	 * start command.
	 */
	public static Context mContext = null;

	
	@Override
	public void onCreate() {
		mContext = this;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mContext = this;

		// 如果串号没有读到，就不接收推送数据
		if (PhoneTools.getPhoneInfo().getPhoneIMEI() != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					
					XMPPConnection xmppconnection = XmppConnection.getConnection(mContext);
					
					if (xmppconnection != null) {
						if (xmppconnection.isConnected()) {
							if (!xmppconnection.isAuthenticated()) {
								//如果连接状态连接但是登陆未认证,登录
								XmppManager.ConnectServer(mContext);

							}

							//发送心跳包
							try {
								xmppconnection.sendPacket(new Packet() {
									@Override
									public String toXML() {
										return "dskb";
									}
								});

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {

							//如果连接不是连接的话,就连接一下
							XmppManager.ConnectServer(mContext);

						}
					}

				}
			}).start();
		}
		
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;

	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
