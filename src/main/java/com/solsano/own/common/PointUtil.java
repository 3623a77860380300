/*
 * Awards and records points (shown to users as 豆 or 积分) for the logged-in user. It sends
 * AddPointRequest calls and, on a result of "1", pushes the returned total into UserInfoTools and
 * toasts the change. SignToGetPoint is the once-a-day sign-in: it compares today's date with the
 * date stored per user id in SharedPreferences through getSignInFromSP, sends the request only
 * when they differ, and on success stores the date with saveSignInSP. It reports back through an
 * optional Handler using arg1: 0 for not logged in or a failed request, 2 for already signed in
 * today, and 1 with the new total in obj. The two addPoint overloads award points by amount or by
 * type, with no Handler.
 */
package com.solsano.own.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.LoginUserBean;
import com.solsano.kbandroid.request.AddPointRequest;
import com.solsano.own.tools.UserInfoTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户积分统计
 */
public class PointUtil {

	/**
	 * Runs synchronously only up to execute(); the server's answer arrives later in
	 * onRequestServerEnd, so the Handler gets its result message after this method has returned.
	 */
	public static void SignToGetPoint(final Context context,
			final Handler mHandler) {
		// 判断用户是否已登录
		if (UtilTools.isLogin() == false) {
			ViewTools.showShortToast(context, "您还没有登录哦");
			// the handler hears of it too (arg1 0), so the caller's sign-in button works again
			if (mHandler != null) {
				mHandler.sendEmptyMessage(0);
			}
			return;
		}

		final LoginUserBean userBean = BaseApplication.getLoginUserBean();
		// 获取当前日期
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
		// Formatted in the device's default time zone with zero padding, so the stored and current
		// strings are equal only within the same local calendar day.
		final String todayDate = sdfDate.format(new Date());
		// 获取本地保存的签到时间
		String mSignInStr = getSignInFromSP(context, userBean.getUserid()
				.toString());
		// The stored date is keyed by user id, so another user on the same device gets a separate
		// daily check.
		if (!mSignInStr.equals("") && mSignInStr.equals(todayDate)) {
			// 今日已签到
			if (mHandler != null) {
				Message msg = new Message();
				msg.arg1 = 2;
				mHandler.sendMessage(msg);
			}

			return;
		}
		// Captured before the request runs, so a response that arrives after local midnight still
		// stores the day on which the sign-in started.
		final String mSignInDate = todayDate;

		JSONObject params = new JSONObject();
		try {
			params.put("userid", userBean.getUserid());
			// The sign-in is sent as the point type "登录"; the amount is not sent but comes back
			// from the server as changepoint.
			params.put("type", "登录");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only a result of "1" stores today's date. On "2", "3", any other result or a parse error
		// nothing is saved, so the user can try again the same day; the handler then gets arg1 0.
		new AddPointRequest(context, new BaseRequestAsyncTask.RequestServerListener() {

			@Override
			public void onRequestServerEnd(Object result) {
				// Sent before the body is parsed: any result that is not a JSONObject with result
				// "1" reaches the handler as a failure here, and the branches below only add
				// toasts.
				if (mHandler != null && !(result instanceof JSONObject
						&& "1".equals(((JSONObject) result).optString("result")))) {
					mHandler.sendEmptyMessage(0);
				}
				JSONObject jsonResult = (JSONObject) result;
				try {
					// 如果成功，返回结果为1
					if ((jsonResult != null)
							&& ("1".equals(jsonResult.getString("result")))) {

						// 用户信息积分字段
						UserInfoTools.updatePoint(context,
								Integer.parseInt(jsonResult.getString("point")));

						// Order matters: the total is updated first, then this toast, then the
						// date is saved; if getString throws here (no changepoint), the total
						// stays updated but the date is not saved and no arg1 1 message is sent.
						ViewTools.showLongToast(context, "恭喜您，领到"
								+ jsonResult.getString("changepoint") + "个豆");

						// 存至沙盒
						saveSignInSP(context, userBean.getUserid().toString(),
								mSignInDate);
						if (mHandler != null) {
							Message msg = new Message();
							msg.arg1 = 1;
							// obj carries the new total as the server's string, not the parsed
							// int.
							msg.obj = jsonResult.getString("point");
							mHandler.sendMessage(msg);
						}
					} else if ((jsonResult != null)
							&& ("2".equals(jsonResult.getString("result")))) {
						// Results "2" and "3" both show the server's message text; any other
						// result shows nothing.
						ViewTools.showShortToast(context,
								jsonResult.getString("message"));
					} else if ((jsonResult != null)
							&& ("3".equals(jsonResult.getString("result")))) {
						ViewTools.showShortToast(context,
								jsonResult.getString("message"));
					}

				} catch (Exception e) {

					// A missing key or a non-numeric point ends up here and is only logged.
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestServerBegin() {

			}
		}).execute(params);
	}

	/**
	 * 积分统计
	 * 
	 * @param context
	 * @param douTotal
	 *            增加的积分
	 * @param flag
	 *            是否提示增加的积分
	 */
	public static void addPoint(final Context context, final int douTotal,
			final Boolean flag) {
		// 判断用户是否已登录
		if (UtilTools.isLogin() == false) {
			ViewTools.showShortToast(context, "您还没有登录哦");
			return;
		}

		LoginUserBean userBean = BaseApplication.getLoginUserBean();

		JSONObject params = new JSONObject();
		try {
			params.put("userid", userBean.getUserid());
			// Sends douTotal as an amount under "point" instead of a type.
			params.put("point", douTotal);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new AddPointRequest(context, new BaseRequestAsyncTask.RequestServerListener() {

			@Override
			public void onRequestServerEnd(Object result) {
				JSONObject jsonResult = (JSONObject) result;
				try {
					// 如果成功，返回结果为1
					if ((jsonResult != null)
							&& ("1".equals(jsonResult.getString("result")))) {

						// 用户信息积分字段
						UserInfoTools.updatePoint(context,
								Integer.parseInt(jsonResult.getString("point")));
						// flag is a Boolean unboxed here; a null flag throws inside the try, is
						// logged, and skips the toast after the total was already updated.
						if (flag == true) {
							int changepoint = Integer.parseInt(jsonResult
									.getString("changepoint"));
							ViewTools.showLongToast(context, "+" + changepoint
									+ "积分");

						}

					} else if ((jsonResult != null)
							&& ("2".equals(jsonResult.getString("result")))) {
						ViewTools.showShortToast(context,
								jsonResult.getString("message"));
					} else if ((jsonResult != null)
							&& ("3".equals(jsonResult.getString("result")))) {
						ViewTools.showShortToast(context,
								jsonResult.getString("message"));
					}

				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onRequestServerBegin() {

			}
		}).execute(params);
	}

	/**
	 * 积分统计
	 * 
	 * @param context
	 * @param type
	 *            积分类型
	 */
	public static void addPoint(final Context context, final String type) {
		// 判断用户是否已登录
		if (UtilTools.isLogin() == false) {
			// Unlike the other two methods, this one returns silently when not logged in, with no
			// toast.
			return;
		}

		LoginUserBean userBean = BaseApplication.getLoginUserBean();

		JSONObject params = new JSONObject();
		try {
			params.put("userid", userBean.getUserid());
			params.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new AddPointRequest(context, new BaseRequestAsyncTask.RequestServerListener() {

			@Override
			public void onRequestServerEnd(Object result) {
				JSONObject jsonResult = (JSONObject) result;
				try {
					// 如果成功，返回结果为1
					if ((jsonResult != null)
							&& ("1".equals(jsonResult.getString("result")))) {

						// 用户信息积分字段
						UserInfoTools.updatePoint(context,
								Integer.parseInt(jsonResult.getString("point")));

						int changepoint = Integer.parseInt(jsonResult
								.getString("changepoint"));
						// This overload has no flag, so the change toast always shows on success.
						ViewTools.showLongToast(context, "+" + changepoint
								+ "积分");

					} else if ((jsonResult != null)
							&& ("2".equals(jsonResult.getString("result")))) {
						ViewTools.showShortToast(context,
								jsonResult.getString("message"));
					} else if ((jsonResult != null)
							&& ("3".equals(jsonResult.getString("result")))) {
						ViewTools.showShortToast(context,
								jsonResult.getString("message"));
					}

				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onRequestServerBegin() {

			}
		}).execute(params);
	}

	/**
	 * 存储签到信息至本地
	 * 
	 * @param context
	 * @param uid
	 * @param signInStr
	 */
	public static void saveSignInSP(final Context context, String uid,
			String signInStr) {
		SharedPreferences sp = context.getSharedPreferences(
				CommonData.SP_KBPOINT,
				android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		String key = CommonData.KEY_KBPOINT_USERID + uid;
		// One entry per user, overwritten on each save, so only the latest sign-in date is kept.
		e.putString(key, signInStr);
		// commit() writes synchronously, so the date is stored before the success message is sent.
		e.commit();
	}

	/**
	 * 从本地获取签到信息
	 * 
	 * @param context
	 * @param uid
	 * @return 签到日期，没有时为空字符串
	 */
	public static String getSignInFromSP(final Context context, String uid) {
		SharedPreferences sp = context.getSharedPreferences(
				CommonData.SP_KBPOINT,
				android.content.Context.MODE_PRIVATE);
		String key = CommonData.KEY_KBPOINT_USERID + uid;
		// Returns the empty string when the user has never signed in, which never equals a
		// formatted date.
		String signInDate = sp.getString(key, "");
		return signInDate;
	}
}
