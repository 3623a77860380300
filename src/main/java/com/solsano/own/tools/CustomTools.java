/*
 * Maps a (type, id) pair for a shortcut tile to the Intent it opens and the drawable it shows.
 * Type 1 covers the news tabs with ids 1–4 and 33, and all of them open NewsNavigationActivity
 * with the tab title as an extra. Type 2 covers ids 0–9, in the same order as textBang. Type 0 is
 * the add tile.
 */
package com.solsano.own.tools;

import android.content.Context;
import android.content.Intent;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.ui.BangFoodActivity;
import com.solsano.kbandroid.ui.BusActivity;
import com.solsano.kbandroid.ui.CustomActivity;
import com.solsano.kbandroid.ui.JobsNavigationActivity;
import com.solsano.kbandroid.ui.KBQuanActivity;
import com.solsano.kbandroid.ui.MovieNavigationActivity;
import com.solsano.kbandroid.ui.NewsNavigationActivity;
import com.solsano.kbandroid.ui.PicturesListActivity;
import com.solsano.kbandroid.ui.PlaneActivity;
import com.solsano.kbandroid.ui.ReporterGalleryActivity;
import com.solsano.kbandroid.ui.TrainActivity;
import com.solsano.kbandroid.ui.WeatherActivity;
import com.solsano.own.common.CommonData;

/**
 * 自定义工具类
 *
 */
public class CustomTools {

	/**
	 * Ids are comma-separated, with commas at both ends, so every id is wrapped in commas and a
	 * search for ",id," matches a whole id, not part of a longer one.
	 */
	public static final String intiData = ",12,26,25,27,";
	public static final String[] textBang = { "查天气", "查公交", "查火车", "查航班",
			"查招聘", "查电影", "美食", "图闻", "青春咖", "快报圈" };
	public static final String[] textXun = { "本地", "最热", "最乐", "最忒","新闻连环画" };
	/**
	 * Parallel to textXun by index: 本地→2, 最热→1, 最乐→3, 最忒→4, 新闻连环画→33. These ids and titles match
	 * the type-1 cases in jumpTo.
	 */
	public final static int[] idXun = { 2, 1, 3, 4 ,33};

	/**
	 * 获取跳转的intent
	 * 根据type 取不同范围
	 * type=1时id为1-4或33
	 * type=2时id为0-9
	 * type=0为添加
	 * @return
	 */
	public static Intent jumpTo(Context ctx, int type, int id) {
		// Any type or id not listed below returns null, so callers must check the result before
		// starting an activity.
		Intent intent = null;
		if (type == 1) {
			switch (id) {
			case 1: // 最热
				intent = new Intent(ctx, NewsNavigationActivity.class);
				intent.putExtra(CommonData.PTABSELECTTITLE, "最热");
				break;
			case 2:// 本地
				intent = new Intent(ctx, NewsNavigationActivity.class);
				intent.putExtra(CommonData.PTABSELECTTITLE, "本地");
				break;
			case 33:// 新闻连环画
				intent = new Intent(ctx, NewsNavigationActivity.class);
				intent.putExtra(CommonData.PTABSELECTTITLE, "新闻连环画");
				break;
			case 3:// 最乐
				intent = new Intent(ctx, NewsNavigationActivity.class);
				intent.putExtra(CommonData.PTABSELECTTITLE, "最乐");
				break;
			case 4:// 最忒
				intent = new Intent(ctx, NewsNavigationActivity.class);
				intent.putExtra(CommonData.PTABSELECTTITLE, "最忒");
				break;
			}
		} else if (type == 2) {
			switch (id) {
			case 0: // 天气
				intent = new Intent(ctx, WeatherActivity.class);
				break;
			case 1: // 公交
				intent = new Intent(ctx, BusActivity.class);
				break;
			case 2: // 火车
				intent = new Intent(ctx, TrainActivity.class);
				break;
			case 3: // 航班
				intent = new Intent(ctx, PlaneActivity.class);
				break;
			case 4: // 招聘
				intent = new Intent(ctx, JobsNavigationActivity.class);
				break;
			case 5: // 电影
				intent = new Intent(ctx, MovieNavigationActivity.class);
				break;
			case 6: // 美食
				intent = new Intent(ctx, BangFoodActivity.class);
				break;
			case 7: // 图闻
				intent = new Intent(ctx, PicturesListActivity.class);
				break;
			case 8: // 青春咖
				intent = new Intent(ctx, ReporterGalleryActivity.class);
				break;
			case 9: // 快报圈
				intent = new Intent(ctx, KBQuanActivity.class);
				break;
			}
		} else if(type == 0) { //增加按钮
			intent = new Intent(ctx, CustomActivity.class);
		}
		return intent;
	}
	/**
	 * 获取图片
	 * @param type
	 * @return
	 */
	public static int getImage(int type, int id){
		// Default image returned for any unmatched type or id; type 3 also keeps it.
		int re = R.drawable.load_small_image;
		if (type == 1) {
			switch (id) {
			case 1:
				re = R.drawable.slt_love_hot;
				break;
			case 2:
				re = R.drawable.slt_love_location;
				break;
			case 33:
				re = R.drawable.slt_love_two;
				break;
			case 3:
				re = R.drawable.slt_love_happy;
				break;
			case 4:
				re =  R.drawable.slt_love_tei;
				break;
			}
		} else if (type == 2) {
			switch (id) {
			case 0: // 天气
				re = R.drawable.slt_love_weather;
				break;
			case 1: // 公交
				re = R.drawable.slt_love_bus;
				break;
			case 2: // 火车
				re =R.drawable.slt_love_train;
				break;
			case 3: // 航班
				re =R.drawable.slt_love_plane;
				break;
			case 4: // 招聘
				re =R.drawable.slt_love_job;
				break;
			case 5: // 电影
				re =R.drawable.slt_love_film;
				break;
			case 6: // 美食
				re =R.drawable.slt_love_food;
				break;
			case 7: // 图闻
				re =R.drawable.slt_love_pictrue;
				break;
			case 8: // 青春咖
				re =R.drawable.slt_love_reporter;
				break;
			case 9: // 快报圈
				re =R.drawable.slt_love_quan;
				break;
			}
		} else if(type == 3) {
			
		} else if (type == 0) { 
			//添加
			re = R.drawable.slt_love_add;
		}
		return re;
	}
}
