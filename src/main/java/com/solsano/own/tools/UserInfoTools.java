/*
 * Updates the logged-in user's points in the in-memory LoginUserBean and under KEY_USERPOINT in
 * the SP_USERINFO preferences, returning false and changing nothing when no user is logged in.
 */
package com.solsano.own.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.bean.LoginUserBean;
import com.solsano.own.common.CommonData;

public class UserInfoTools {

	/**
	 * 修改用户积分额
	 * @param context
	 * @param newPoint 用户积分额
	 */
	public static boolean updatePoint(Context context,int newPoint) {
		boolean result = false;
		if(UtilTools.isLogin()) {
			LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
			loginUserBean.setPoint(newPoint);
			
			SharedPreferences sps = context.getSharedPreferences(CommonData.SP_USERINFO, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sps.edit();
			editor.putInt(CommonData.KEY_USERPOINT, newPoint);
			// commit writes synchronously, so the stored value is in place when this method
			// returns.
			editor.commit();
			result = true;
		}
		return result;
	}
}
