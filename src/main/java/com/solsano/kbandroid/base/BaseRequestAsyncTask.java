/*
 * Base for network tasks. onPreExecute and onPostExecute call an optional RequestServerListener on
 * the main thread. Without a listener, onPostExecute reads the JSON reply itself and shows its
 * message or a generic network error, but only while the task's context is still
 * CommonData.currentActivity. Subclasses supply doInBackground, whose result should be a
 * JSONObject or null.
 */
package com.solsano.kbandroid.base;

import android.content.Context;
import android.os.AsyncTask;

import com.solsano.own.common.CommonData;
import com.solsano.own.common.CommonResult;
import com.solsano.own.tools.ViewTools;

import org.json.JSONObject;

/***
 * 异步联网的基类
 * @类名 BaseRequestAsyncTask
 */
public abstract class BaseRequestAsyncTask extends AsyncTask<Object, Object, Object> {

	protected RequestServerListener requestServerListener;
	
	protected Context context;
	
	/**
	 * Leaves both fields null: no listener is called, and a null context never equals a set
	 * current activity, so no message is shown.
	 */
	public BaseRequestAsyncTask(){
	}
	/**
	 * 构造函数
	 * @param context
	 * @param requestServerListener 请求服务器相关方法监听
	 */
	public BaseRequestAsyncTask(Context context, RequestServerListener requestServerListener){
		this.requestServerListener = requestServerListener;
		this.context = context;
	}
	
	
	/**
	 * 在后台任务开始执行之前调用，运行在主线程，用于做一些准备工作
	 *
	 * 可以使用progressdialog
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(requestServerListener != null){
			requestServerListener.onRequestServerBegin();
		}
	};
	
	
	/**
	 * 在doInBackground()完成后，系统会自动调用这个方法 参数:不确定的类型result
	 *
	 * 可以使用progressdialog
	 */
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Exceptions, including those thrown by the listener, are printed, never rethrown; without a
		// listener, an unreadable reply is reported as a network error.
		try {
			if(requestServerListener != null){
				requestServerListener.onRequestServerEnd(result);
			}else{
				//请求失败
				if (result == null || !((JSONObject)result).get("result").equals(CommonResult.SUCCESS)) { 
					if(result != null && ((JSONObject) result).getString("result").equals(CommonResult.MESSAGE)){// 提示
						if(context == CommonData.currentActivity)
							ViewTools.showMessage(CommonData.currentActivity, ((JSONObject) result).getString("message"));
					}else{ //未知错误
						if(context == CommonData.currentActivity)
							ViewTools.showMessage(CommonData.currentActivity, "网络错误");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(requestServerListener == null && context == CommonData.currentActivity)
				ViewTools.showMessage(CommonData.currentActivity, "网络错误");
		}
	}
	
	
	public interface RequestServerListener{
		void onRequestServerBegin();
		void onRequestServerEnd(Object result);
	}
}
