/*
 * Holds app-wide mutable state in static fields, next to the string constants used as intent extra
 * keys, SharedPreferences file names and SharedPreferences keys. The state lives only as long as
 * the process. UtilTools saves the LOCATION_* fields with setSPFromLocationData and reloads them
 * with initLocationDataFromSP. The login user is kept under SP_USERINFO, one entry per property. A
 * few constants serve as both a file name and a key, as their comments note.
 */
package com.solsano.own.common;

import android.app.Activity;

import org.json.JSONObject;

/**
 * App-wide state plus the names used for intent extras and SharedPreferences.
 */
public class CommonData {

	/** 当前显示的页面，网络请求错误提示只在此页面显示 */
	public static Activity currentActivity;
	/** 正在上传的提交页面，上传结束后关闭 */
	public static Activity context;
	/**
	 * These are per-kind variants of context for the exchange, job and motion screens. Being plain
	 * statics, a stored Activity stays referenced until its field is set back to null.
	 */
	public static Activity context_exchange;
	public static Activity context_job;
	public static Activity context_motion;

	/** 上传中标志 */
	public static boolean isUploading = false;
	/**
	 * These are per-kind variants of isUploading. Nothing in this class ever resets them, so
	 * whoever sets one to true has to set it back when that upload ends or fails.
	 */
	public static boolean isUploading_exchange = false;
	public static boolean isUploading_job = false;
	public static boolean isUploading_motion = false;

	/** 调试输出 (UtilLog, NetManager) */
	public static boolean isTest = false;

	/** 当前位置 */
	public static String LOCATION_PROVINCE;
	/**
	 * These stay null until location code sets them or UtilTools.initLocationDataFromSP restores
	 * them from keys province, city, district, address and coordinate in its own file. LOCATION_PM
	 * is neither saved nor restored there.
	 */
	public static String LOCATION_CITY;
	public static String LOCATION_DISTRICT;
	public static String LOCATION_ADDRESS;
	/** "纬度,经度" */
	public static String LOCATION_COORDINATE;
	/** 空气质量 */
	public static String LOCATION_PM;

	/** 定制栏目列表的缓存 */
	public static JSONObject JSON_REQUEST_CUSTOM;

	/** SD卡目录 */
	public static final String BASE_DIR = "kbandroid";
	/**
	 * UPLOADIMAGEPATH repeats "kbandroid" as its own literal, so changing BASE_DIR does not move
	 * the photo folder. It also starts with "/" because ImageTools appends it directly to the
	 * storage root, while UtilTools inserts the "/" itself before BASE_DIR.
	 */
	public static final String IMAGES = "images";
	/** 拍照保存目录，接在 SD 卡根目录之后 */
	public static final String UPLOADIMAGEPATH = "/kbandroid/upload";

	/** Intent 参数 */
	public static final String INTENT_NEWS_ID = "intent_news_id";
	/**
	 * Only the string value is matched, so the sending screen and the receiving screen have to use
	 * the same constant.
	 */
	public static final String INTENT_NEWS_TITLE = "intent_news_title";
	public static final String INTENT_NEWS_SUMMARY = "intent_news_summary";
	public static final String INTENT_NEWS_ADURL = "intent_news_adurl";
	public static final String INTENT_NEWS_CNWESTNEWSURL = "intent_news_cnwestnewsurl";
	public static final String INTENT_ACTIVITY = "intent_activity";
	public static final String INTENT_PICITEM = "intent_picitem";
	public static final String INTENT_NEWDETAIL = "intent_newdetail";
	public static final String INTENT_PICS = "intent_pics";
	public static final String INTENT_PICSSELECT = "intent_picsselect";
	public static final String INTENT_LOTTERYID = "intent_lotteryid";
	public static final String INTENT_HOT_ID = "intent_hot_id";
	public static final String INTENT_HOT_PICURL = "intent_hot_picurl";
	public static final String INTENT_HOT_HOTTIELE = "intent_hot_hottitle";
	public static final String INTENT_NAV_TYPEID = "intent_nav_typeid";
	public static final String INTENT_NAV_TYPENAME = "intent_nav_typename";
	public static final String INTENT_QACLASS_ID = "intent_qaclass_id";
	public static final String INTENT_VIDEO_URL = "intent_video_url";
	public static final String INTENT_PHOTOPATH = "intent_photopath";
	public static final String INTENT_CAMERA_UPLOAD = "intent_camera_upload";
	/** 页面层级，1 表示返回到 BangMainActivity */
	public static final String PLEVEL = "plevel";
	public static final String PTABSELECT = "ptabselect";
	public static final String PTABSELECTTITLE = "ptabselecttitle";
	public static final String PTABTITLE = "ptabtitle";
	public static final String PTABTYPE = "ptabtype";
	public static final String SPWELCOME = "spwelcome";

	/** SharedPreferences 文件名 */
	public static final String SPNOTIFYSETTINGNAME = "spnotifysetting";
	/**
	 * This file holds SPSHOWPIC, which NetTools.checkOutShowPic reads with a default of true, and
	 * SPFEEDSMODE, which UtilTools.switchForFeeds writes as a boolean.
	 */
	public static final String SPSETTINGNAME = "spsetting";
	public static final String SPNEWSSTORE = "spnewsstore";
	public static final String SPVOTE = "spvote";
	public static final String SPMOVIESCORE = "spmoviescore";
	public static final String SPLOTTERY = "splottery";
	public static final String SPLOTTERY_INFO = "splottery_info";
	public static final String SPPMINFO = "sppminfo";
	public static final String SP_CUSTOM = "sp_custom";
	public static final String SP_CUSTOMNEWS = "sp_customnews";
	public static final String SP_KBPOINT = "sp_kbpoint";
	/**
	 * UtilTools.setSPFromLoginUserBean writes one entry per non-null bean property: Integer values
	 * go through putInt and everything else as strings. initLoginUserBeanFromSP rebuilds the bean
	 * from getAll, so a stored int comes back as an Integer.
	 */
	public static final String SP_USERINFO = "sp_userinfo";
	/** 文件名兼键名 */
	public static final String SPVERSION = "spversion";
	public static final String SP_LOADURL = "sp_loadurl";
	/** 刷新时间，文件名和键名都是它加上栏目 id */
	public static final String SPREFRESHTIME = "sprefreshtime";

	/** SharedPreferences 键名 */
	public static final String SPLOTTERYID = "splotteryid";
	public static final String SPTOPICNOTIFIEDID = "sptopicnotifiedid";
	public static final String SPNOTIFIEDID = "spnotifiedid";
	public static final String SPFEEDSMODE = "spfeedsmode";
	public static final String SPFONTSIZE = "spfontsize";
	/** 设置：显示图片（NetTools.checkOutShowPic） */
	public static final String SPSHOWPIC = "spshowpic";
	public static final String SP_IDS = "sp_ids";
	public static final String SPVOTE_IDS = "spvote_ids";
	public static final String SPMOVIESCORE_IDS = "spmoviescore_ids";
	public static final String SPLOTTERY_IDS = "splottery_ids";
	public static final String SPLOTTERY_NAME = "splottery_name";
	public static final String SPLOTTERY_PHONE = "splottery_phone";
	public static final String SPPMAQI = "sppmaqi";
	public static final String KEY_CUSTOM_IDS = "key_custom_ids";
	public static final String KEY_CUSTOMNEWS_IDS = "key_customnews_ids";
	public static final String KEY_CUSTOMPIC_IDS = "key_custompic_ids";
	public static final String KEY_CUSTOMNEWS_RESULT = "key_customnews_result";
	public static final String KEY_CUSTOMPIC_RESULT = "key_custompic_result";
	public static final String KEY_KBPOINT_USERID = "key_kbpoint_userid";
	/** 用户积分；也是 LoginUserBean 的 point 属性名，所以用户信息按属性名存在 SP_USERINFO 里 */
	public static final String KEY_USERPOINT = "point";
}
