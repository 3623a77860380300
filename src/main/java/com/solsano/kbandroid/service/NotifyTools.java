/*
 * Turns a pushed JSON message into a system notification that opens either a topic screen or a
 * news detail screen. It also keeps a comma-wrapped list of notified ids in shared preferences, so
 * the same id is not announced twice. Each branch checks its own list, posts only when the
 * feeds-mode setting (default true) is on, and then records the id through addNotifiedId.
 */
package com.solsano.kbandroid.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.ui.HotActivity;
import com.solsano.kbandroid.ui.NewsDetailActivity;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.DateHelper;
import com.solsano.own.tools.UtilTools;

import org.json.JSONObject;

public class NotifyTools {

	/**
	 * 发布推送通知
	 */
	public static void showPushNotify(Context ctx, String message) throws Exception {
		JSONObject jsonObject = new JSONObject(message);

		// The message is handled only when result is "1" and timeCompare of the current time
		// against uptime returns -1; otherwise nothing happens.
		if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
			String uptime = UtilTools.getJSONString("uptime", jsonObject);
			if (uptime != null
					&& DateHelper.timeCompare(DateHelper.getNow(), uptime) == -1) {

				// topicid is checked first, so a message carrying both ids is treated as a topic.
				if (jsonObject.has("topicid")) {
					Intent intent = new Intent(ctx, HotActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					String topicid = UtilTools.getJSONString("topicid",
							jsonObject);
					String summary = UtilTools.getJSONString("summary",
							jsonObject);
					String title = UtilTools.getJSONString("title", jsonObject);
					intent.putExtra(CommonData.INTENT_HOT_ID, topicid);
					intent.putExtra(CommonData.INTENT_HOT_PICURL, "");
					intent.putExtra(CommonData.INTENT_HOT_HOTTIELE, title);
					SharedPreferences sp=ctx.getSharedPreferences(CommonData.SPNOTIFYSETTINGNAME,0);
					String ids=sp.getString(CommonData.SPTOPICNOTIFIEDID,null);
					// Ids are stored wrapped in commas, e.g. ",12,34,", so searching for ",3,"
					// cannot match inside 34.
					if(ids==null||!ids.contains(","+topicid+",")){
						if(UtilTools.getBooleanSharedPreferences(ctx, CommonData.SPSETTINGNAME, CommonData.SPFEEDSMODE, true)){
							// The numeric id doubles as the notification id; a non-numeric id
							// throws NumberFormatException out of this method.
							UtilTools.startNotify(ctx, R.drawable.ic_launcher, title, summary, Integer.valueOf(topicid),
									intent, true, true, true);
						}
					}
					// The id is recorded even when the feeds-mode setting suppressed the
					// notification.
					addNotifiedId(ctx,CommonData.SPTOPICNOTIFIEDID,UtilTools.getJSONString("topicid", jsonObject));

				} else if (jsonObject.has("newsid")) {
					String newsid = UtilTools.getJSONString("newsid",
							jsonObject);
					String summary = UtilTools.getJSONString("summary",
							jsonObject);
					String title = UtilTools.getJSONString("title", jsonObject);
					Intent intent = new Intent(ctx, NewsDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(CommonData.INTENT_NEWS_ID, newsid);
					intent.putExtra(CommonData.INTENT_NEWS_TITLE, title);
					SharedPreferences sp=ctx.getSharedPreferences(CommonData.SPNOTIFYSETTINGNAME,0);
					String ids=sp.getString(CommonData.SPNOTIFIEDID,null);
					if(ids==null||!ids.contains(","+newsid+",")){
						if(UtilTools.getBooleanSharedPreferences(ctx, CommonData.SPSETTINGNAME, CommonData.SPFEEDSMODE, true)){
							UtilTools.startNotify(ctx, R.drawable.ic_launcher, title, summary, Integer.valueOf(newsid),
									intent, true, true, true);
						}
					}
					addNotifiedId(ctx,CommonData.SPNOTIFIEDID,newsid.toString());

				}
			}
		}
	}

	/**
	 * Returns true only when the id is already listed under spname; otherwise it appends the id,
	 * commits, and returns false.
	 */
	public static boolean addNotifiedId(Context aContext,String spname,String newsid){
		SharedPreferences sp=aContext.getSharedPreferences(CommonData.SPNOTIFYSETTINGNAME,0);
		boolean added=false ;
		String ids=sp.getString(spname,null);
		if(ids!=null){
			if(ids.contains(","+newsid+",")){
				//如果包含了,没必须添加到ids中
				return true ;
			}else{
				//如果字符串ids如果超过50个，就清空,充后重新添加
				if(ids.length()>50){
					ids=",";
				}
				// Example: ",12,34," plus id 56 becomes ",12,34,56,".
				ids+=newsid+",";
			}
		}else{
			ids=","+newsid+",";
		}
		android.content.SharedPreferences.Editor e=sp.edit();
		e.putString(spname, ids);
		e.commit();
		return added ;
	}
}
