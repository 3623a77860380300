/*
 * Static helpers that turn news beans, quick-entry cell beans or raw strings into explicit Intents
 * and start the matching activity. News routing looks at substrings of newstypeid: a type
 * containing "6" opens NewsDetailActivity, with a saved lottery id added when one is stored. A
 * type containing CommonStaticData.PICNEWTYPE opens ShowPicsActivity, and other types fall back to
 * NewsDetailActivity. Because contains is a substring test, "16" or "60" also take the "6" branch,
 * and "6" is checked first. Quick-entry cells are routed by their numeric type id through a
 * switch, and types 21 and 30 are gated on login.
 */
package com.solsano.own.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.bean.NKuaiCellBean;
import com.solsano.kbandroid.bean.NNewsBean;
import com.solsano.kbandroid.bean.NewsAudioBean;
import com.solsano.kbandroid.ui.BangPublicNavigationActivity;
import com.solsano.kbandroid.ui.ExchangeActivity;
import com.solsano.kbandroid.ui.FuliNavigationActivity;
import com.solsano.kbandroid.ui.JobsNavigationActivity;
import com.solsano.kbandroid.ui.KBQuanActivity;
import com.solsano.kbandroid.ui.KuaiFenActivity;
import com.solsano.kbandroid.ui.ListenNewsActivity;
import com.solsano.kbandroid.ui.LoginActivity;
import com.solsano.kbandroid.ui.LoveNavigationActivity;
import com.solsano.kbandroid.ui.MotionActivity;
import com.solsano.kbandroid.ui.MovieNavigationActivity;
import com.solsano.kbandroid.ui.NewsDetailActivity;
import com.solsano.kbandroid.ui.ReporterGalleryActivity;
import com.solsano.kbandroid.ui.SearchActivity;
import com.solsano.kbandroid.ui.ShowPicsActivity;
import com.solsano.kbandroid.ui.TrafficAllActivity;
import com.solsano.kbandroid.ui.WebContentActivity;
import com.solsano.own.tools.UserTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;

import org.cocos2dx.cpp.AppActivity;
import org.videolan.vlc.gui.video.VideoPlayerActivity;

public class JumpTools {

    /**
     * ctx is cast to Activity for the fade transition, so a non-Activity context throws
     * ClassCastException after startActivity has already run; the id goes in as an int.
     */
    public static void JumpToShowView(final Context ctx, int id, String title, int notifyflag) {
        Intent intent = new Intent();
        intent.setClass(ctx, NewsDetailActivity.class);
        intent.putExtra(CommonData.INTENT_NEWS_ID, id);
        intent.putExtra(CommonData.INTENT_NEWS_TITLE, title);
        ctx.startActivity(intent);
        ((Activity) ctx).overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    /**
     * PLEVEL carries the caller's level into the opened screen on every branch that starts an
     * activity.
     */
    public static void JumpToShowView(final Context aContext, int level, NNewsBean nNewsBean) {

        if(nNewsBean.getNewstypeid()!=null&& nNewsBean.getNewstypeid().contains("6") ){
            Intent intent = new Intent(aContext, NewsDetailActivity.class);
            intent.putExtra(CommonData.PLEVEL, level);
            // The stored comma-separated id list is wrapped in commas so that contains matches
            // whole entries: stored "12,34" becomes ",12,34,", which contains ",34," but not
            // ",3,". A missing preference concatenates as ",null,".
            String lotterynewsids=","+UtilTools.getStringSharedPreferences(aContext, CommonData.SPNOTIFYSETTINGNAME, CommonData.SPLOTTERYID, null)+",";
            String lotteryid_id=","+UtilTools.getStringSharedPreferences(aContext, CommonData.SPNOTIFYSETTINGNAME, CommonData.INTENT_LOTTERYID+nNewsBean.getId().toString(), null)+",";
            if(lotterynewsids != null&&lotterynewsids.contains(","+nNewsBean.getId().toString()+",")){
                // The lottery id for a news item is saved under INTENT_LOTTERYID followed by that
                // news id, in the notify-settings preference file.
                String lotteryid = UtilTools.getStringSharedPreferences(aContext, CommonData.SPNOTIFYSETTINGNAME, CommonData.INTENT_LOTTERYID+nNewsBean.getId().toString(), null);
                intent.putExtra(CommonData.INTENT_LOTTERYID, lotteryid);
            }
            // getId() is passed as its own boxed type here, while JumpToMotionActivity and
            // JumpToAD pass a String under the same key. The receiving activity has to read the
            // extra type that matches the caller.
            intent.putExtra(CommonData.INTENT_NEWS_ID, nNewsBean.getId());
            intent.putExtra(CommonData.INTENT_NEWS_TITLE, nNewsBean.getNewstitle());
            aContext.startActivity(intent);
        }else if (nNewsBean.getNewstypeid()!=null&& nNewsBean.getNewstypeid().contains(CommonStaticData.PICNEWTYPE)) {
            Intent intent = new Intent(aContext, ShowPicsActivity.class);
            intent.putExtra(CommonData.PLEVEL, level);
            intent.putExtra(CommonData.INTENT_ACTIVITY,
                    CommonData.INTENT_PICITEM);
            intent.putExtra(CommonData.INTENT_NEWS_ID, nNewsBean.getId());
            intent.putExtra(CommonData.INTENT_NEWS_TITLE, nNewsBean.getNewstitle());
            aContext.startActivity(intent);

        }else  if(nNewsBean.getNewstypeid()!=null&& nNewsBean.getNewstypeid().contains("11") ){
            //此类型不跳转

        }else{
            Intent intent = new Intent(aContext, NewsDetailActivity.class);
            intent.putExtra(CommonData.PLEVEL, level);
            intent.putExtra(CommonData.INTENT_NEWS_ID, nNewsBean.getId());
            intent.putExtra(CommonData.INTENT_NEWS_TITLE, nNewsBean.getNewstitle());
            aContext.startActivity(intent);
        }
    }

    /**
     * Opens search with no extras.
     */
    public static void JumpToSearchActivity(Context aContext, String typeid) {
        Intent intent = new Intent(aContext, SearchActivity.class);
        aContext.startActivity(intent);
    }

    public static void JumpToAD(Context aContext, String aADType) {
        Intent intent = new Intent();
        // Any string containing "http" is treated as a URL for WebContentActivity; anything else
        // is passed as a news id with an empty title.
        if (aADType.contains("http")) {
            intent = new Intent(aContext, WebContentActivity.class);
            intent.putExtra(CommonData.INTENT_NEWS_ADURL, aADType);
            aContext.startActivity(intent);
        } else {
            intent.setClass(aContext, NewsDetailActivity.class);
            intent.putExtra(CommonData.INTENT_NEWS_ID, aADType);
            intent.putExtra(CommonData.INTENT_NEWS_TITLE, "");
            aContext.startActivity(intent);
        }
    }

    public static void JumpToMotionActivity(final Context aContext, NNewsBean nNewsBean) {
        Intent intent = new Intent(aContext, MotionActivity.class);
        intent.putExtra(CommonData.INTENT_NEWS_ID, nNewsBean.getId().toString());
        intent.putExtra(CommonData.INTENT_NEWS_TITLE, nNewsBean.getNewstitle());
        intent.putExtra(CommonData.INTENT_NEWS_SUMMARY, nNewsBean.getSummary());
        aContext.startActivity(intent);
    }

    public static void JumpToExchangeActivity(final Context aContext, String newsid) {
        Intent intentdefault = new Intent(aContext, ExchangeActivity.class);
        // The exchange id travels under the literal key "exchangeid".
        intentdefault.putExtra("exchangeid", newsid);
        aContext.startActivity(intentdefault);
    }

    public static void JumpToPlayAudio(Context context, NewsAudioBean nab, boolean isfromnewsdetail) {
        Intent intent = new Intent(context, ListenNewsActivity.class);
        // Passing the bean with putExtra requires NewsAudioBean to be Serializable or Parcelable.
        intent.putExtra("newsbean", nab);
        intent.putExtra("isfromnewsdetail", isfromnewsdetail);
        context.startActivity(intent);
    }

    public static void JumpToPlayVideo(Context context, String videoPath, String videoName) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        // ACTION_VIEW with the path as Intent data, so the player reads the source from getData
        // and the title from "itemTitle".
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(videoPath));
        intent.putExtra("itemTitle", videoName);
        context.startActivity(intent);
    }

    /**
     * Same routing as the level overload of JumpToShowView, except that a null bean is ignored and
     * there is no "11" branch, so type 11 opens NewsDetailActivity. A BaseBean that is not an
     * NNewsBean throws ClassCastException.
     */
    public static void JumpToDetailActivity(final Context context, BaseBean aBaseBean, int level) {
        if (aBaseBean != null) {
            NNewsBean nNewsBean = (NNewsBean) aBaseBean;
            if(nNewsBean.getNewstypeid()!=null&& nNewsBean.getNewstypeid().contains("6") ){
                Intent intent = new Intent(context, NewsDetailActivity.class);
                String lotterynewsids=","+UtilTools.getStringSharedPreferences(context, CommonData.SPNOTIFYSETTINGNAME, CommonData.SPLOTTERYID, null)+",";

                String lotteryid_id=","+UtilTools.getStringSharedPreferences(context, CommonData.SPNOTIFYSETTINGNAME, CommonData.INTENT_LOTTERYID+nNewsBean.getId().toString(), null)+",";
                if(lotterynewsids != null&&lotterynewsids.contains(","+nNewsBean.getId().toString()+",")){
                    String lotteryid = UtilTools.getStringSharedPreferences(context, CommonData.SPNOTIFYSETTINGNAME, CommonData.INTENT_LOTTERYID+nNewsBean.getId().toString(), null);
                    intent.putExtra(CommonData.INTENT_LOTTERYID, lotteryid);
                }
                intent.putExtra(CommonData.INTENT_NEWS_ID, nNewsBean.getId());
                intent.putExtra(CommonData.INTENT_NEWS_TITLE, nNewsBean.getNewstitle());
                intent.putExtra(CommonData.PLEVEL, level);
                context.startActivity(intent);
            }else if (nNewsBean.getNewstypeid()!=null&& nNewsBean.getNewstypeid().contains(CommonStaticData.PICNEWTYPE)) {
                Intent intent = new Intent(context, ShowPicsActivity.class);
                intent.putExtra(CommonData.INTENT_ACTIVITY,
                        CommonData.INTENT_PICITEM);
                intent.putExtra(CommonData.INTENT_NEWS_ID, nNewsBean.getId());
                intent.putExtra(CommonData.INTENT_NEWS_TITLE, nNewsBean.getNewstitle());
                intent.putExtra(CommonData.PLEVEL, level);
                context.startActivity(intent);
            }else{
                Intent intent = new Intent(context, NewsDetailActivity.class);
                intent.putExtra(CommonData.INTENT_NEWS_ID, nNewsBean.getId());
                intent.putExtra(CommonData.INTENT_NEWS_TITLE, nNewsBean.getNewstitle());
                intent.putExtra(CommonData.PLEVEL, level);
                context.startActivity(intent);
            }


        }
    }

    /**
     * Routes on newsshowtype: a value whose text contains "2" opens ShowPicsActivity, and anything
     * else, including null, opens NewsDetailActivity. The title is always empty.
     */
    public static void JumpToShowView(final Context ctx, NNewsBean aNNewsBean) {
        Intent intent = new Intent();
        if (aNNewsBean.getNewsshowtype() != null) {
            if (aNNewsBean.getNewsshowtype().toString().contains("2")) {
                intent.setClass(ctx, ShowPicsActivity.class);
                intent.putExtra(CommonData.INTENT_ACTIVITY,
                        CommonData.INTENT_PICITEM);
                intent.putExtra(CommonData.INTENT_NEWS_ID, aNNewsBean.getId());
                intent.putExtra(CommonData.INTENT_NEWS_TITLE, "");
            } else {
                intent.setClass(ctx, NewsDetailActivity.class);
                intent.putExtra(CommonData.INTENT_NEWS_ID,
                        aNNewsBean.getId());
                intent.putExtra(CommonData.INTENT_NEWS_TITLE, "");
            }
        } else {
            intent.setClass(ctx, NewsDetailActivity.class);
            intent.putExtra(CommonData.INTENT_NEWS_TITLE, "");
            intent.putExtra(CommonData.INTENT_NEWS_ID, aNNewsBean.getId());
        }
        // A failing startActivity, such as ActivityNotFoundException, is printed and swallowed, so
        // the caller sees no error.
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void JumpToKuaiActivity(final Context context, BaseBean baseBean) {
        Intent intent = null;
        // Integer.valueOf throws NumberFormatException when the type id is not numeric, and the
        // same id is parsed again for the login check below.
        switch (Integer.valueOf(((NKuaiCellBean) baseBean).getNewstypeid())) {
            case 3:
                intent = new Intent(context, BangPublicNavigationActivity.class);
                intent.putExtra(CommonData.INTENT_NAV_TYPEID, ((NKuaiCellBean) baseBean).getNewstypeid());
                intent.putExtra(CommonData.INTENT_NAV_TYPENAME, "福利");
                break;
            case 4:
                intent = new Intent(context, KBQuanActivity.class);
                break;
            case 6:
            	intent = new Intent(context, BangPublicNavigationActivity.class);
            	intent.putExtra(CommonData.INTENT_NAV_TYPEID, ((NKuaiCellBean) baseBean).getNewstypeid());
            	intent.putExtra(CommonData.INTENT_NAV_TYPENAME, "美食");
            	break;
            case 7:
                intent = new Intent(context, MovieNavigationActivity.class);
                break;
            case 10:
                intent = new Intent(context, ReporterGalleryActivity.class);
                break;
            case 14:
                intent = new Intent(context, JobsNavigationActivity.class);
                break;
            case 20:
                intent = new Intent(context, KuaiFenActivity.class);
                break;
            case 21:
                intent = new Intent(context, FuliNavigationActivity.class);
                intent.putExtra(CommonData.INTENT_NAV_TYPEID, ((NKuaiCellBean) baseBean).getNewstypeid());
                intent.putExtra(CommonData.INTENT_NAV_TYPENAME, "福利");
                // Case 21 hands the prepared intent to UserTools.refreshUserInfoToActivity and
                // returns, so neither the login gate nor startActivity below runs for it.
                UserTools.refreshUserInfoToActivity(context, intent);
                intent = null;
                return;
            case 23:
            	intent = new Intent(context, BangPublicNavigationActivity.class);
            	intent.putExtra(CommonData.INTENT_NAV_TYPEID, ((NKuaiCellBean) baseBean).getNewstypeid());
            	intent.putExtra(CommonData.INTENT_NAV_TYPENAME, "教育");
            	break;
            case 24:
            	intent = new Intent(context, BangPublicNavigationActivity.class);
            	intent.putExtra(CommonData.INTENT_NAV_TYPEID, ((NKuaiCellBean) baseBean).getNewstypeid());
            	intent.putExtra(CommonData.INTENT_NAV_TYPENAME, "旅游");
            	break;
            case 28:
                intent = new Intent(context, TrafficAllActivity.class);
                break;
            case 29:
                intent = new Intent(context, LoveNavigationActivity.class);
                break;
            case 30:
                intent = new Intent(context, AppActivity.class);
                break;
            default:
            	// Unlisted type ids fall back to the generic navigation screen with the type id
            	// but no type name.
            	intent = new Intent(context, BangPublicNavigationActivity.class);
            	intent.putExtra(CommonData.INTENT_NAV_TYPEID, ((NKuaiCellBean) baseBean).getNewstypeid());
        }
        // Every path that reaches here has assigned a non-null intent.
        if (intent != null) {
            // For type 30 without login, a confirm dialog is shown instead: its positive button
            // opens LoginActivity and drops the prepared intent, and its negative button only
            // dismisses.
            if ((Integer.valueOf(((NKuaiCellBean) baseBean).getNewstypeid()) == 21 || Integer.valueOf(((NKuaiCellBean) baseBean).getNewstypeid()) == 30) && !UtilTools.isLogin()) {
                ViewTools.showConfirm(context, "", "登录后才能参与", "登录", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,	int which) {
                        Intent Intent1= new Intent(context, LoginActivity.class);
                        context.startActivity(Intent1);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,	int which) {
                        dialog.dismiss();
                    }
                });
            } else {
                context.startActivity(intent);
            }
        }
    }

}
