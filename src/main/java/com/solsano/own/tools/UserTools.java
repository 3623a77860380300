/*
 * Refreshes the logged-in user's data by sending a new login request built from a location bean
 * plus the stored username and password. On a response whose result is 1, both requests store the
 * returned user through UtilTools and pass the device IMEI to XmppManager.addXmmpTokenUser.
 * refreshUserInfo does this silently. refreshUserInfoToActivity shows a loading dialog, then opens
 * the given intent or shows a failure toast, and it asks a logged-out user to log in. The
 * callbacks read the context and intent from static fields that each call overwrites.
 */
package com.solsano.own.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.LoginUserBean;
import com.solsano.kbandroid.bean.NUserBean;
import com.solsano.kbandroid.request.LoginRequest;
import com.solsano.kbandroid.ui.LoginActivity;
import com.solsano.own.push.manager.XmppManager;

import org.json.JSONObject;

public class UserTools {
    /**
     * Written by each public call and read later by the response callbacks. A second call before
     * the first response arrives makes the first callback use the second call's context and
     * intent.
     */
    private static Context mContext;
    private static Intent mIntent;
    
    /**
     * 刷新用户信息，通常用于用户积分变更后
     */
    public static void refreshUserInfo(Context context) {
        mContext = context;
        if(UtilTools.isLogin()) {
            LoginUserBean llub = BaseApplication.getLoginUserBean();
            // A fresh NUserBean is passed through UtilTools.getLocationBean, and then the current
            // user's credentials are copied in so the server can log the user in again.
            NUserBean localUserLocationBean = UtilTools.getLocationBean(new NUserBean());
            localUserLocationBean.setUsername(llub.getUsername());
            localUserLocationBean.setPassword(llub.getPassword());
            try {
                // Failures in building the JSON or starting the task are only printed, and nothing
                // tells the user.
                new ReLoginRequest(context).execute(localUserLocationBean.getJsonObject());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 跳转到需录入信息界面刷新用户信息
     * 
     * @param context
     * @param toActivityIntent 录入信息界面的意向
     */
    public static void refreshUserInfoToActivity(Context context,Intent toActivityIntent) {
        mContext = context;
        mIntent = toActivityIntent;
        if(UtilTools.isLogin()) {
            LoginUserBean llub = BaseApplication.getLoginUserBean();
            NUserBean localUserLocationBean = UtilTools.getLocationBean(new NUserBean());
            localUserLocationBean.setUsername(llub.getUsername());
            localUserLocationBean.setPassword(llub.getPassword());
            try {
                new ReLoginRequestToAcitivity(context).execute(localUserLocationBean.getJsonObject());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Only this method prompts a logged-out user; refreshUserInfo does nothing in that
            // case.
            ViewTools.showConfirm(context, "", "登录后才能参与", "登录", "取消", new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(context,LoginActivity.class);
                    context.startActivity(intent);
                }}, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }});
        }
    }
    
    private static class ReLoginRequest extends LoginRequest {

        public ReLoginRequest(Context context) {
            super(context, new BaseRequestAsyncTask.RequestServerListener() {
                
                @Override
                public void onRequestServerEnd(Object result) {
                    JSONObject jsonObject = (JSONObject) result;
                    if (jsonObject != null) {
                        try {
                            // Any other result, or a null response, leaves the stored user
                            // untouched. The user bean is set and saved before the Xmpp token is
                            // registered with the IMEI.
                            if ("1".equals(jsonObject.getString("result"))) {
                                UtilTools.setLoginUserBean(jsonObject);
                                UtilTools.setSPFromLoginUserJson(mContext,jsonObject);
                                XmppManager.addXmmpTokenUser(mContext,PhoneTools.getPhoneInfo().getPhoneIMEI());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                
                @Override
                public void onRequestServerBegin() {
                    
                }
            });
        }
        
    }

    private static class ReLoginRequestToAcitivity extends LoginRequest {

        public ReLoginRequestToAcitivity(Context context) {
            super(context, new BaseRequestAsyncTask.RequestServerListener() {
                // One dialog a request, so a second request does not take over the first one's.
                private ProgressDialog progressDialog;
                
                @Override
                public void onRequestServerEnd(Object result) {
                    // progressDialog is set in onRequestServerBegin, so this line relies on that
                    // callback having run first.
                    progressDialog.dismiss();
                    JSONObject jsonObject = (JSONObject) result;
                    try {
                        // A null response, a result other than 1, or a missing result field,
                        // caught below, all end in the same failure toast.
                        if (jsonObject != null
                                && "1".equals(jsonObject.getString("result"))) {
                            UtilTools.setLoginUserBean(jsonObject);
                            UtilTools.setSPFromLoginUserJson(mContext,jsonObject);
                            XmppManager.addXmmpTokenUser(mContext,PhoneTools.getPhoneInfo().getPhoneIMEI());
                            // Opens the intent saved by the latest refreshUserInfoToActivity call,
                            // and only after the user data has been stored.
                            mContext.startActivity(mIntent);
                        } else {
                            ViewTools.showShortToast(mContext, "加载数据失败");
                        }
                    } catch (Exception e) {
                        ViewTools.showShortToast(mContext, "加载数据失败");
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void onRequestServerBegin() {
                    progressDialog = ViewTools.showLoading(mContext, "加载数据中...");
                }
            });
        }
        
    }
}
