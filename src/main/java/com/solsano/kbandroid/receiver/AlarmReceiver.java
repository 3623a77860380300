package com.solsano.kbandroid.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.own.tools.DateHelper;

@SuppressLint("SimpleDateFormat")
public class AlarmReceiver extends BroadcastReceiver {
	private Context context;

	public AlarmReceiver() {
	}

	// 收到闹钟广播后，提醒当前时间预定的节目
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// The date and time are read once, so every match uses the same minute. Rows only match
		// when this broadcast arrives in the same HH:mm minute as their stored notifytime.
		String nowDate = DateHelper.getNowDate(); 
		String nowTime = DateHelper.getNowHHmm();
		// 按当天日期及提醒时间查询
		String selection = "datetime=? and notifytime=?";
		String [] selectionArgs = new String[]{nowDate,nowTime};
		Cursor cursor = BaseApplication.getSelf().getYGDbHelper().select(selection,selectionArgs);
		int columnIndex_notifytime = cursor.getColumnIndex("notifytime");
		int columnIndex_station = cursor.getColumnIndex("station");
		int columnIndex_programName= cursor.getColumnIndex("program");
		// index is both the notification id and the PendingIntent request code. It starts from a
		// value derived from this broadcast's date and minute, so alarms at different minutes do
		// not reuse the same ids.
		int index = (nowDate + nowTime).hashCode();
		while(cursor.moveToNext()){
			String notifytime = cursor.getString(columnIndex_notifytime);
			String station = cursor.getString(columnIndex_station);
			String programName= cursor.getString(columnIndex_programName);
			showProgramNotificaction(notifytime, station, programName, index);
			index++;
		}
		// Closed only after every row has been turned into a notification.
		cursor.close();
	}
	// 调用系统的服务，显示通知 
	private void showProgramNotificaction(String notifytime,String station,String programName,int index)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;// 设置通知的图标 
		// Auto-cancel removes the notification from the bar once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		String tickerText = "示例新闻客户端提示-您预订的节目："+"《"+programName+"》" + "开始了";
		notification.tickerText = tickerText;
		String contentText = station + "-" +notifytime + "-" + programName + "开始了";
		notification.defaults = Notification.DEFAULT_SOUND; //声音提示
		notification.audioStreamType = -1;
		
		try {
			// The activity is looked up by name. If that class is absent, only a stack trace is
			// printed and no notification is shown.
			Class curcls = Class.forName("com.solsano.kbandroid.ui.NotifyDialogActivity");
			Intent intent = new Intent( context, curcls);
			intent.putExtra("programName", programName);
			intent.putExtra("stationName", station);
			// NEW_TASK is needed because the activity is started from a receiver context, not from
			// an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	// Distinct request codes keep each PendingIntent separate, so each one keeps its own
	    	// extras. ONE_SHOT makes it usable only once; UPDATE_CURRENT replaces any stale extras.
	    	PendingIntent pi = PendingIntent.getActivity( context, index, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, "节目预定提醒：", contentText, pi);
			manager.notify(index, notification); // 发起通知 
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
}
