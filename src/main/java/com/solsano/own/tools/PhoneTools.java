/*
 * Collects SIM state, serial, operator, country, phone type, line number, subscriber ID and device
 * ID from the TelephonyManager obtained through BaseApplication into a new PhoneInfoBean set for
 * the baseinfo table and stamped with the current time. getPhoneInfo returns null when reading the
 * device ID fails. callSomeone shows a confirm dialog that dials a number when confirmed.
 */
package com.solsano.own.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.base.PhoneInfoBean;

/**
 * 手机信息获取
 */
public class PhoneTools {

    /**
     * Reassigned on every getPhoneInfo call, and nothing else in this class reads it.
     */
    private static TelephonyManager telMgr;

    /**
     * 获取手机信息
     * 
     * @return
     */
    public static PhoneInfoBean getPhoneInfo() {
        PhoneInfoBean bean = new PhoneInfoBean();
        bean.setTableName("baseinfo");
        bean.setCreateTime(DateHelper.getNow());

        telMgr = (TelephonyManager) BaseApplication.getSelf().getSystemService(
                Context.TELEPHONY_SERVICE);

        // 手机SIM卡状态
        if (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
            bean.setSimState("良好");
        } else if (telMgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            bean.setSimState("无sim卡");
        } else {
            bean.setSimState("sim卡被锁定或未知状态");
        }

        // 手机SIM卡的序列号
        bean.setSimNumber(telMgr.getSimSerialNumber());

        // 手机SIM卡运营商代号
        bean.setSimOperator(telMgr.getSimOperator());

        // 手机SIM卡运营商名字
        bean.setSimOperatorName(telMgr.getSimOperatorName());

        // 手机网络国家代号
        bean.setSimCountry(telMgr.getSimCountryIso());

        // 手机的类型
        if (telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
            bean.setPhoneType("CDMA");
        }
        else if (telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
            bean.setPhoneType("GSM");
        }

        // 手机号码，有的可得，有的不可得 注意：只能保存本机号码代码在SIM卡上读出的号码。
        // 但是，不能保证上有每个人的手机号码SIM都自动把本机号码存入其中。
        bean.setPhoneNum(telMgr.getLine1Number());

        // 返回唯一的用户ID,在移动网络上标识出唯一的移动用户
        bean.setSimIMSI(telMgr.getSubscriberId());

        // Only this getter is guarded, and its failure throws away the whole bean, so the caller
        // gets null instead of partial data. Exceptions from the earlier getters reach the caller.
        try {
            // 返回唯一的用户ID==得到手机唯一ID 标识，手机全球统一得各不相同。
            bean.setPhoneIMEI(telMgr.getDeviceId());
        } catch (Exception e) {
            bean = null;
            e.printStackTrace();
        }

        return bean;
    }

    /**
     * 打电话
     * 
     * @param context
     * @param title
     * @param message 要拨打的电话号码
     */
    public static void callSomeone(final Context context, String title,
            final String message, String ok, String cancel) {
        ViewTools.showConfirm(context, title, message, ok, cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent(
                                    Intent.ACTION_CALL);
                            // message is the number, so 123 becomes tel:123. ACTION_CALL dials
                            // directly and needs the CALL_PHONE permission, and a failure to start
                            // the call is printed and dropped.
                            intent.setData(Uri.parse("tel:" + message));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }
}
