/*
 * Maps Chinese weather text to large or small drawable icons by substring matching, testing more
 * specific or severe conditions first and falling back to the sunny icon. The context-based
 * variant reads the shared description field instead of taking text. While that field is null, it
 * starts a background request for the city in CommonData.LOCATION_CITY and returns the sunny icon
 * meanwhile. The request's callback parses the response and stores the weather text, so later
 * calls return the matching icon.
 */
package com.solsano.own.tools;

import android.content.Context;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.request.GetTodayWeatherService;
import com.solsano.own.common.CommonData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天气工具类
 */
public class WeatherTools {
	/**
	 * Weather text cached for the context-based lookup; it stays null until a request callback
	 * parses a response with all three expected keys.
	 */
	public static String description = null;
	
	/**
	 * 获取大图标
	 * @param weatherStr
	 * @return
	 */
	public static Integer getBigImage(String weatherStr){
		// Branch order matters because each test is a substring match. For "小雪转大雪", the heavy-snow
		// branch wins because it is tested first. "雷阵雨" contains "阵雨", so the thunderstorm branch
		// must stay above the light-rain branch.
		if(weatherStr == null)
			return R.drawable.wt_qing_l;
		else if(weatherStr.contains("沙尘暴"))
			return R.drawable.wt_shachenbao_l;
		else if(weatherStr.contains("霾"))
			return R.drawable.wt_wumai_l;
		else if(weatherStr.contains("冰雹"))
			return R.drawable.wt_bingbao_l;
		else if(weatherStr.contains("大雪") || weatherStr.contains("暴雪"))
			return R.drawable.wt_daxue_l;
		else if(weatherStr.contains("小雪") || weatherStr.contains("中雪"))
			return R.drawable.wt_xiaoxue_l;
		else if(weatherStr.contains("雨夹雪"))
			return R.drawable.wt_yujiaxue_l;
		else if(weatherStr.contains("大雨") || weatherStr.contains("暴雨"))
			return R.drawable.wt_dayu_l;
		else if(weatherStr.contains("雷阵雨"))
			return R.drawable.wt_leizhenyu_l;
		else if(weatherStr.contains("小雨") || weatherStr.contains("中雨") || weatherStr.contains("阵雨"))
			return R.drawable.wt_xiaoyu_l;
		else if(weatherStr.contains("多云"))
			return R.drawable.wt_duoyun_l;
		else if(weatherStr.contains("阴"))
			return R.drawable.wt_yin_l;
		else if(weatherStr.contains("晴"))
			return R.drawable.wt_qing_l;
		else
			return R.drawable.wt_qing_l;
	}
	
	/**
	 * 获取小图标
	 * @param weatherStr
	 * @return
	 */
	public static Integer getSmallImage(String weatherStr){
		// Unlike the large-icon lookup, null text yields a null icon, not the sunny default, so
		// callers must handle a null result.
		if(weatherStr == null)
			return null;
		else if(weatherStr.contains("沙尘暴"))
			return R.drawable.wt_shachenbao_s;
		else if(weatherStr.contains("霾"))
			return R.drawable.wt_wumai_s;
		else if(weatherStr.contains("冰雹"))
			return R.drawable.wt_bingbao_s;
		else if(weatherStr.contains("大雪") || weatherStr.contains("暴雪"))
			return R.drawable.wt_daxue_s;
		else if(weatherStr.contains("小雪") || weatherStr.contains("中雪"))
			return R.drawable.wt_xiaoxue_s;
		else if(weatherStr.contains("雨夹雪"))
			return R.drawable.wt_yujiaxue_s;
		else if(weatherStr.contains("大雨") || weatherStr.contains("暴雨"))
			return R.drawable.wt_dayu_s;
		else if(weatherStr.contains("雷阵雨"))
			return R.drawable.wt_leizhenyu_s;
		else if(weatherStr.contains("小雨") || weatherStr.contains("中雨") || weatherStr.contains("阵雨"))
			return R.drawable.wt_xiaoyu_s;
		else if(weatherStr.contains("多云"))
			return R.drawable.wt_duoyun_s;
		else if(weatherStr.contains("阴"))
			return R.drawable.wt_yin_s;
		else if(weatherStr.contains("晴"))
			return R.drawable.wt_qing_s;
		else
			return R.drawable.wt_qing_s;
	}
	
	/**
	 * 获取小图标
	 * @param context
	 * @return
	 */
	public static Integer getSmallImage(Context context){
		// No cached text yet, so start the fetch and show sunny for now. Each call made before a
		// response arrives starts another request.
		if(description == null){
			new GetTodayWeatherList(context).execute(CommonData.LOCATION_CITY);
			return R.drawable.wt_qing_s;
		} else if(description.contains("沙尘暴"))
			return R.drawable.wt_shachenbao_s;
		else if(description.contains("霾"))
			return R.drawable.wt_wumai_s;
		else if(description.contains("冰雹"))
			return R.drawable.wt_bingbao_s;
		else if(description.contains("大雪") || description.contains("暴雪"))
			return R.drawable.wt_daxue_s;
		else if(description.contains("小雪") || description.contains("中雪"))
			return R.drawable.wt_xiaoxue_s;
		else if(description.contains("雨夹雪"))
			return R.drawable.wt_yujiaxue_s;
		else if(description.contains("大雨") || description.contains("暴雨"))
			return R.drawable.wt_dayu_s;
		else if(description.contains("雷阵雨"))
			return R.drawable.wt_leizhenyu_s;
		else if(description.contains("小雨") || description.contains("中雨") || description.contains("阵雨"))
			return R.drawable.wt_xiaoyu_s;
		else if(description.contains("多云"))
			return R.drawable.wt_duoyun_s;
		else if(description.contains("阴"))
			return R.drawable.wt_yin_s;
		else if(description.contains("晴"))
			return R.drawable.wt_qing_s;
		else
		return R.drawable.wt_qing_s;
	}
	

	/**
	 * Request subclass whose only addition is a listener that writes the parsed weather text into
	 * the shared description field.
	 */
	private static class GetTodayWeatherList extends GetTodayWeatherService{
		public GetTodayWeatherList(Context context) {
			super(context,new BaseRequestAsyncTask.RequestServerListener(){
				@Override
				public void onRequestServerEnd(Object result) {
					try {
						JSONObject responsJSONObject = (JSONObject) result;
						// The weatherinfo value arrives as a string and must be parsed again as
						// its own JSON object.
						JSONObject weatherinfoObj = new JSONObject(responsJSONObject.getString("weatherinfo"));
						// These values are discarded. They still throw if temp1 or temp2 is
						// missing, which skips the assignment below and leaves description null.
						weatherinfoObj.getString("temp1");
						weatherinfoObj.getString("temp2");
						description = weatherinfoObj.getString("weather");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onRequestServerBegin() {
				}
				
			}); 
		}
	}
}
