/*
 * Shows a six-day weather forecast. initData matches the located province, city and district
 * against a bundled SQLite table of city names and weather codes, picks the most specific matching
 * code and starts an asynchronous GetWeekWeatherList request. When the reply arrives, its JSON
 * becomes WeatherBean entries: the first fills the today header views and the rest go through
 * WeatherAdapter into the list. typeWeather links the lookup to the title, because initData sets
 * it and initView reads it, so initData must run first. The right-hand button opens
 * LocationActivity and closes this screen.
 */
package com.solsano.kbandroid.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.db.DBManager;
import com.solsano.kbandroid.request.GetWeekWeatherService;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.tools.WeatherTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherActivity extends BaseActivity {

	// 定位天气城市类型 0:默认，1：当前市 2:当前区
	private int typeWeather = 0;
	private TextView tvCenterTitle = null;
	private Button btnLeft = null;
	private Button btnRightText = null;

	private ImageView ivTodayPic = null;
	private TextView tvTodayDate = null;
	private TextView tvTodayWeekday = null;
	private TextView tvTodayTemperature = null;
	private TextView tvTodayDescription = null;
	private TextView tvTodayWindpower = null;

	private ListView lvWeatherWeek = null;

	private ProgressDialog progressDialog = null;

	private WeatherAdapter adapter = null;
	/**
	 * Full parsed list from the latest reply, with today at index 0; each reply replaces it.
	 */
	private List<WeatherBean> weatherItemlist = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather);
		// initData runs before initView so that typeWeather already holds the chosen lookup result
		// when initView's switch picks the title.
		this.initData();
		this.initView();
	}

	@Override
	protected void initView() {
		btnLeft = (Button) this.findViewById(R.id.btnLeft);
		tvCenterTitle = (TextView) this.findViewById(R.id.tvCenterTitle);
		btnRightText = (Button) this.findViewById(R.id.btnRightText);

		ivTodayPic = (ImageView) this.findViewById(R.id.ivTodayPic);
		tvTodayDate = (TextView) this.findViewById(R.id.tvTodayDate);
		tvTodayWeekday = (TextView) this.findViewById(R.id.tvTodayWeekday);
		tvTodayTemperature = (TextView) this
				.findViewById(R.id.tvTodayTemperature);
		tvTodayDescription = (TextView) this
				.findViewById(R.id.tvTodayDescription);
		tvTodayWindpower = (TextView) this.findViewById(R.id.tvTodayWindpower);

		lvWeatherWeek = (ListView) this.findViewById(R.id.lvWeatherWeek);

		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeatherActivity.this.finish();
			}
		});

		// The title follows the code that initData chose: 0 is the fixed name paired with the
		// default code, 1 is the located city, 2 is the located district.
		switch (typeWeather) {
		case 0:
			tvCenterTitle.setText("西安市");
			break;
		case 1:
			tvCenterTitle.setText(CommonData.LOCATION_CITY);
			break;
		case 2:
			tvCenterTitle.setText(CommonData.LOCATION_DISTRICT);
			break;
		default:
			break;
		}

		btnRightText.setText("切换城市");
		btnRightText.setVisibility(View.VISIBLE);
		btnRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(aContext, LocationActivity.class);
				WeatherActivity.this.startActivity(intent);
				WeatherActivity.this.finish();
			}
		});

	}

	@Override
	protected void initData() {
		// 开启线程获取天气预报
		String MyCityCode = null; // 当前市对应的天气code
		String MyRegionCode = null; // 当前区对应的天气code
		Map<String, String> nameMap = new HashMap<String, String>();
		// regioncode1 存储的是名字和ID对应的信息
		String provinceName = "";
		String cityName = "";
		String regionName = "";
		DBManager dbManager = new DBManager(aContext);
		// Opens the regioncode1 database file under DBManager.DB_PATH; it is only read here and is
		// closed again before the method returns.
		SQLiteDatabase db = dbManager.openDatabase(DBManager.DB_PATH + "/"
				+ "regioncode1");
		// 当前所在的城市（去掉末尾的省/市/区字）
		if (!(null == CommonData.LOCATION_PROVINCE)
				&& !CommonData.LOCATION_PROVINCE.equals("")) {
			// Drops the last character, so "西安市" becomes "西安"; a null or empty location value
			// leaves the part as "".
			provinceName = CommonData.LOCATION_PROVINCE.substring(0,
					CommonData.LOCATION_PROVINCE.length() - 1);
		}
		if (!(null == CommonData.LOCATION_CITY)
				&& !CommonData.LOCATION_CITY.equals("")) {
			cityName = CommonData.LOCATION_CITY.substring(0,
					CommonData.LOCATION_CITY.length() - 1);
		}
		if (!(null == CommonData.LOCATION_DISTRICT)
				&& !CommonData.LOCATION_DISTRICT.equals("")) {
			regionName = CommonData.LOCATION_DISTRICT.substring(0,
					CommonData.LOCATION_DISTRICT.length() - 1);
		}

		// 通过数据库读取市和字符的ID
		Cursor cursor = db.query("citycode", new String[] { "cityname",
				"citycode" }, "cityname like ?", new String[] { "%"
				+ provinceName + cityName + "%" }, null, null, null);
		// The query above uses the LIKE pattern "%" + province + city + "%", so when both parts
		// are empty it matches every row and only the district test below can narrow the result.
		int column_cityname = cursor.getColumnIndex("cityname");
		int column_citycode = cursor.getColumnIndex("citycode");

		while (cursor.moveToNext()) {
			String cityname = cursor.getString(column_cityname);
			String citycode = cursor.getString(column_citycode);
			// Keyed by code, so a repeated code keeps the name from the last row read.
			nameMap.put(citycode, cityname);
		}
		// The cursor and database are closed here; the matching below works only from nameMap.
		cursor.close();
		db.close();

		String defCityCode = "101110101"; // 默认为西安市天气代码
		// 根据当前定位判断该市和区是否在天气预报中，有对应code，即该市区有天气预报
		Iterator<String> iter = nameMap.keySet().iterator();
		// The city needs an exact match with province+city, but the district only needs to appear
		// inside the name; if several entries match, the last one in HashMap iteration order wins.
		while (iter.hasNext()) {
			String key = iter.next();
			String value = nameMap.get(key);

			// Both parts must be present, otherwise a lone province or city could equal a stored
			// name by itself.
			if (!provinceName.equals("") && !cityName.equals("")) {
				if (value.equals(provinceName + cityName)) {
					MyCityCode = key;
				}
			}
			if (!regionName.equals("")) {
				if (value.contains(regionName)) {
					MyRegionCode = key;
				}
			}
		}

		// A district code wins over a city code, which wins over the default; for example, a
		// located district with no table entry falls back to the city code if "province+city"
		// matched exactly.
		if (MyRegionCode != null) {
			typeWeather = 2;
			new GetWeekWeatherList().execute(MyRegionCode);
		} else {
			if (MyCityCode != null) {
				typeWeather = 1;
				new GetWeekWeatherList().execute(MyCityCode);
			} else {
				typeWeather = 0;
				new GetWeekWeatherList().execute(defCityCode);
			}
		}
	}

	/**
	 * Resets the title from the located city (or the fixed default), then reruns initData, which
	 * repeats the lookup and starts a new request.
	 */
	private void refreshUI() {
		if (CommonData.LOCATION_CITY != null) {
			tvCenterTitle.setText(CommonData.LOCATION_CITY);
		} else {
			tvCenterTitle.setText("西安市");
		}

		this.initData();
	}

	/**
	 * 异步请求获取一周的天气内容
	 */
	private class GetWeekWeatherList extends GetWeekWeatherService {

		/**
		 * The listener shows a loading dialog when the request starts, then dismisses it and fills
		 * the views when the reply arrives.
		 */
		public GetWeekWeatherList() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {
				@Override
				public void onRequestServerBegin() {
					progressDialog = ViewTools.showLoading(aContext, "正在获取天气信息");
				}

				@Override
				public void onRequestServerEnd(Object data) {
					progressDialog.dismiss();
					JSONObject obj = (JSONObject) data;
					weatherItemlist = getWeatherListFromJson(obj);
					// An empty list, for example when "weatherinfo" is missing or the first day
					// fails to parse, leaves all views as they were.
					if (weatherItemlist.isEmpty()) {
						return;
					}

					Integer todayImage = weatherItemlist.get(0).getImage();
					// Resource 0 clears the background when no icon matched the day's weather.
					ivTodayPic.setBackgroundResource(todayImage != null ? todayImage : 0);
					tvTodayDate.setText(weatherItemlist.get(0).getDate());
					tvTodayWeekday.setText(weatherItemlist.get(0).getWeekday());
					tvTodayTemperature.setText(weatherItemlist.get(0)
							.getTemperature());
					tvTodayDescription.setText(weatherItemlist.get(0)
							.getDescription());
					tvTodayWindpower.setText(weatherItemlist.get(0)
							.getWindpower());

					List<WeatherBean> nextWeatherlist = new ArrayList<WeatherBean>();
					// Entries from index 1 onward go to the list, so a full six-day reply shows
					// five rows under today's header.
					for (int i = 1; i < weatherItemlist.size(); i++) {
						nextWeatherlist.add(weatherItemlist.get(i));
					}

					adapter = new WeatherAdapter(aContext, nextWeatherlist);
					lvWeatherWeek.setAdapter(adapter);
					adapter.notifyDataSetChanged();

				}

				// Builds one bean for each day 0 to 5, reading keys with the suffix i+1. The date
				// and weekday come from the device calendar, not from the reply. On a
				// JSONException the beans built so far are returned, so the list can be shorter
				// than six.
				private List<WeatherBean> getWeatherListFromJson(JSONObject obj) {
					List<WeatherBean> list = new ArrayList<WeatherBean>();
					try {
						JSONObject weatherinfo = new JSONObject(
								obj.getString("weatherinfo"));

						SimpleDateFormat sdfDate = new SimpleDateFormat(
								"yyyy年MM月dd日");
						SimpleDateFormat sdfWeek = new SimpleDateFormat("EEEE");
						// For example i=2 gives today plus two days, and the keys temp3, weather3
						// and wind3.
						for (int i = 0; i < 6; i++) {
							String date = "";
							if (i == 0) {
								date = sdfDate.format(new Date());
							} else {
								Calendar c = Calendar.getInstance();
								// Adding to DAY_OF_YEAR rolls over into the next month or year as
								// needed.
								c.add(Calendar.DAY_OF_YEAR, i);
								date = sdfDate.format(c.getTime());
							}

							String weekday = "";
							if (i == 0) {
								weekday = sdfWeek.format(new Date());
							} else {
								Calendar c = Calendar.getInstance();
								c.add(Calendar.DAY_OF_YEAR, i);
								weekday = sdfWeek.format(c.getTime());
							}
							String temperature = weatherinfo.getString("temp"
									+ (i + 1));
							String description = weatherinfo.getString("weather"
									+ (i + 1));
							String windpower = weatherinfo.getString("wind"
									+ (i + 1));
							Integer image = getImageFromInfo(weatherinfo, i);
							WeatherBean ent = new WeatherBean(image, date,
									weekday, temperature, description, windpower);
							list.add(ent);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					return list;
				}

				// Day i has two image titles, img_title(2i+1) and img_title(2i+2); for i=1 these
				// are img_title3 and img_title4. The first title that WeatherTools.getBigImage
				// maps to a resource is returned. Any exception, such as a missing key, stops the
				// search and gives null.
				private Integer getImageFromInfo(JSONObject weatherinfo, int i) {
					// 根据天气状况获取图片天气状况按早中晚不同图片有所不同
					String imagephp = null;
					for (int j = 1; j < 3; j++) {
						try {
							imagephp = weatherinfo.getString("img_title"
									+ (i * 2 + j));
							if (imagephp != null) {
								Integer image = WeatherTools
										.getBigImage(imagephp);
								if (image != null) {
									return image;
								} else {
									continue;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}
					}
					return null;
				}

			});
		}

	}

	/**
	 * Feeds the days after today into lvWeatherWeek, one item_weather_week row per WeatherBean.
	 */
	private class WeatherAdapter extends BaseAdapter {
		private Context context;
		private List<WeatherBean> list;

		public WeatherAdapter(Context context, List<WeatherBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WeatherBean bean = list.get(position);
			ViewHolder holder;
			// A row is inflated only when there is no recycled view; the holder kept in the tag
			// lets reused rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_weather_week,
						null, false);
				holder = new ViewHolder();
				holder.ivWeatherPic = (ImageView) convertView
						.findViewById(R.id.ivWeatherPic);
				holder.tvWeatherDate = (TextView) convertView
						.findViewById(R.id.tvWeatherDate);
				holder.tvWeatherWeekday = (TextView) convertView
						.findViewById(R.id.tvWeatherWeekday);
				holder.tvWeatherTemperature = (TextView) convertView
						.findViewById(R.id.tvWeatherTemperature);
				holder.tvWeatherDescription = (TextView) convertView
						.findViewById(R.id.tvWeatherDescription);
				holder.tvWeatherWindpower = (TextView) convertView
						.findViewById(R.id.tvWeatherWindpower);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// As in the header, 0 clears the icon when the bean has no image.
			holder.ivWeatherPic.setBackgroundResource(bean.getImage() != null ? bean.getImage() : 0);
			holder.tvWeatherDate.setText(bean.getDate());
			holder.tvWeatherWeekday.setText(bean.getWeekday());
			holder.tvWeatherTemperature.setText(bean.getTemperature());
			holder.tvWeatherDescription.setText(bean.getDescription());
			holder.tvWeatherWindpower.setText(bean.getWindpower());

			return convertView;
		}

		private class ViewHolder {
			ImageView ivWeatherPic = null;
			TextView tvWeatherDate = null;
			TextView tvWeatherWeekday = null;
			TextView tvWeatherTemperature = null;
			TextView tvWeatherDescription = null;
			TextView tvWeatherWindpower = null;
		}

	}

	/**
	 * Holds one day's values as display-ready strings, plus an image resource id that may be null.
	 */
	private class WeatherBean extends BaseBean {

		private Integer image = null;
		private String date = null;
		private String weekday = null;
		private String temperature = null;
		private String description = null;
		private String windpower = null;

		public WeatherBean(Integer image, String date, String weekday,
				String temperature, String description, String windpower) {
			this.image = image;
			this.date = date;
			this.weekday = weekday;
			this.temperature = temperature;
			this.description = description;
			this.windpower = windpower;
		}

		public Integer getImage() {
			return image;
		}

		public void setImage(Integer image) {
			this.image = image;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getWeekday() {
			return weekday;
		}

		public void setWeekday(String weekday) {
			this.weekday = weekday;
		}

		public String getTemperature() {
			return temperature;
		}

		public void setTemperature(String temperature) {
			this.temperature = temperature;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getWindpower() {
			return windpower;
		}

		public void setWindpower(String windpower) {
			this.windpower = windpower;
		}

	}

}
