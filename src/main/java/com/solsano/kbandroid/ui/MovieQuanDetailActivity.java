/*
 * Shows one cinema's details and its current films. The news id from the launching intent is sent
 * as {"id": newsId} to a news-detail request. When the reply's "result" is "1", the name, address,
 * phone and opening-hours views are filled and the content string is parsed into a film list. Each
 * film row holds its own grid of showtimes. Any other outcome or an exception reveals the reload
 * view, and a "2" result also toasts the server's message. Calls must run in order: initView, then
 * initData (which needs the intent extra and the bound views), then onRefreshData.
 */
package com.solsano.kbandroid.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.NMovieBean;
import com.solsano.kbandroid.bean.NNewsBean;
import com.solsano.kbandroid.request.GetNewsDetailService;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.JumpTools;
import com.solsano.own.tools.NStringTools;
import com.solsano.own.tools.NetTools;
import com.solsano.own.tools.PhoneTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.tools.WeatherTools;
import com.solsano.own.view.GridViewInScroll;
import com.solsano.own.view.ListViewInScroll;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电影圈详情
 * 
 */
public class MovieQuanDetailActivity extends BaseActivity {
	private Button btnLeft, btnRightSearch;// 返回按钮
	static final public String ARG_OBJECT = "object";
	private RelativeLayout rlreload, rlloading;
	private ListViewInScroll lvMovie;
	private MovieAdapter movieAdapter;
	/**
	 * Read by MovieAdapter.getView to decide whether rows load a poster URL. It is re-evaluated on
	 * each onRefreshData and onLoadMore, so rows drawn earlier keep their images until they are
	 * bound again.
	 */
	private boolean showPic = true;
	private String newsId;
	/**
	 * Stays null until the first successful reply, so the phone button does nothing before data
	 * arrives.
	 */
	private NNewsBean nnewsBean;
	private TextView tvName, tvAddress, tvTime, tvPhone;// 影院名称,地址
	private ScrollView slMain;
	private Button btnPhone;
	private List<NMovieBean> listData;
	DisplayImageOptions optionslist;

	/** 接口任务类型 */
	public static String REQUESTTYPE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		onRefreshData();

		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aContext.finish();
			}
		});

		btnPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nnewsBean != null) {
					// The number dialed is the bean's editor field, the same value shown after
					// "电话：" in tvPhone.
					PhoneTools.callSomeone(aContext, "拨打电话", nnewsBean.getEditor(), "确定", "取消");
				}
			}
		});
		btnRightSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpTools.JumpToSearchActivity(aContext, "1");
			}
		});
		rlreload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the loading view straight away on tap, before the task's begin callback
				// also does so.
				rlloading.setVisibility(View.VISIBLE);
				onRefreshData();
			}
		});

		lvMovie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

	}

	@Override
	protected void initData() {
		// The launching intent must carry CommonData.INTENT_NEWS_ID; if it is absent, calling
		// toString on the null extra throws a NullPointerException during onCreate.
		newsId = getIntent().getSerializableExtra(CommonData.INTENT_NEWS_ID).toString();
		// One placeholder covers the loading, empty-URI and failure cases, so the empty URL passed
		// when showPic is false shows this same placeholder.
		optionslist = new DisplayImageOptions.Builder().showStubImage(R.drawable.load_small_image)
				.showImageForEmptyUri(R.drawable.load_small_image).showImageOnFail(R.drawable.load_small_image)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		((TextView) findViewById(R.id.tvCenterTitle)).setText("电影院");
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_moviequandetail);
		findViewById(R.id.rlTitleContent).setBackgroundResource(R.drawable.topcontent_bg_detail);
		((ImageView) findViewById(R.id.ivWeatherShow)).setImageResource(WeatherTools.getSmallImage(aContext));
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		btnRightSearch = (Button) findViewById(R.id.btnRightSearch);
		// INVISIBLE, unlike GONE, keeps the button's space in the title bar.
		btnRightSearch.setVisibility(View.INVISIBLE);
		rlreload = (RelativeLayout) findViewById(R.id.rlreload);
		rlloading = (RelativeLayout) findViewById(R.id.rlloading);
		lvMovie = (ListViewInScroll) findViewById(R.id.lvMovie);
		slMain = (ScrollView) findViewById(R.id.slMain);
		tvName = (TextView) findViewById(R.id.tvName);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		btnPhone = (Button) findViewById(R.id.btnPhone);

		// Runs after the views are bound because initData writes to tvCenterTitle.
		initData();
	}

	/**
	 * 刷新数据
	 */
	public void onRefreshData() {
		showPic = NetTools.checkOutShowPic(aContext);
		JSONObject params = new JSONObject();
		try {
			params.put("id", newsId);
		} catch (JSONException e) {
			// The request is still sent below even if the put failed.
			e.printStackTrace();
		}
		// A new task is made for each refresh; its reply is handled by the listener in
		// GetNewDetail.
		new GetNewDetail().execute(params);
	}

	/**
	 * 加载更多，只更新是否显示图片
	 */
	public void onLoadMore() {
		showPic = NetTools.checkOutShowPic(aContext);
	}

	/**
	 * 获得电影数据
	 */
	private List<NMovieBean> getMoviesList(String content) {
		// Splits the content on "{$$}" into one segment per film. Each segment is split on "{$}"
		// and kept only if it yields exactly four parts. The first three parts go to the
		// NMovieBean constructor in order, and the fourth is split on "," to form the showtime
		// list. For example, a fourth part of "10:00,12:30" gives the times ["10:00", "12:30"].
		List<NMovieBean> result = new ArrayList<NMovieBean>();
		List<String> tempTop = NStringTools.splitSpace(content, "{$$}");
		for (int i = 0; i < tempTop.size(); i++) {
			List<String> temp = NStringTools.nSplit(tempTop.get(i).toString(), "{$}");// 解析数据
			// A segment with any other part count is skipped without error, so a malformed film
			// vanishes from the list.
			if (temp != null && temp.size() == 4) {
				List<String> tempTime = NStringTools.nSplit(temp.get(3).toString(), ",");
				result.add(new NMovieBean(temp.get(0).toString(), temp.get(1).toString(), temp.get(2).toString(),
						tempTime));
			}
		}
		return result;
	}

	private class GetNewDetail extends GetNewsDetailService {
		public GetNewDetail() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {
				@Override
				public void onRequestServerEnd(Object result) {
					// The loading view is hidden for every outcome; a null result does nothing
					// beyond this.
					rlloading.setVisibility(View.GONE);
					try {
						if (result != null) {
							JSONObject jsonObject = (JSONObject) result;
							// Only "1" counts as success; every other value, including "2", shows
							// the reload view.
							if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
								nnewsBean = new NNewsBean();
								nnewsBean.setJsonObject(jsonObject);
								tvName.setText(nnewsBean.getNewstitle());
								tvAddress.setText("地址：" + nnewsBean.getSummary());
								tvPhone.setText("电话：" + nnewsBean.getEditor());
								tvTime.setText("营业时间：" + nnewsBean.getNewsfrom());
								listData = getMoviesList(nnewsBean.getContent());
								// The list and adapter are replaced on each refresh rather than
								// updated in place.
								movieAdapter = new MovieAdapter(aContext, listData);
								lvMovie.setAdapter(movieAdapter);
								// Posted rather than run directly, so the scroll happens after the
								// new rows have been laid out.
								slMain.post(runnable);
							} else {
								rlreload.setVisibility(View.VISIBLE);
							}
							// getString throws if "result" or "message" is missing; the catch
							// below then shows the reload view.
							if (jsonObject != null && "2".equals(jsonObject.getString("result"))) {
								ViewTools.showShortToast(aContext, jsonObject.getString("message"));
							}
						}
					} catch (Exception e) {
						// Also catches a reply that is not a JSONObject, because the cast above
						// fails.
						rlreload.setVisibility(View.VISIBLE);
						e.printStackTrace();
					}
				}

				@Override
				public void onRequestServerBegin() {
					// The begin and end callbacks together keep the loading and reload views from
					// both showing at once.
					rlloading.setVisibility(View.VISIBLE);
					rlreload.setVisibility(View.GONE);
				}
			});
		}
	}

	// Runnable for scollview
	private Runnable runnable = new Runnable() {
		public void run() { // 刷新成功，使ScrollView滚到最上方
			slMain.scrollTo(1, 1);
		}
	};

	/**
	 * Makes one row per NMovieBean; each row nests a showtime grid with its own TimeAdapter.
	 */
	public class MovieAdapter extends BaseAdapter {
		private Context context;
		private List<NMovieBean> list;

		public MovieAdapter(Context context, List<NMovieBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null or empty list gives 0 rows.
			if (list != null && list.size() > 0) {
				return list.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_movie_yuandetail, null, false);
				viewholder.newsPic = (ImageView) convertView.findViewById(R.id.newsPic);
				viewholder.tvMovieName = (TextView) convertView.findViewById(R.id.tvMovieName);
				viewholder.tvMovieType = (TextView) convertView.findViewById(R.id.tvMovieType);
				viewholder.gvTime = (GridViewInScroll) convertView.findViewById(R.id.gvTime);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			if (list != null && list.size() > 0) {
				NMovieBean bean = list.get(position);
				viewholder.tvMovieName.setText(bean.getName());
				viewholder.tvMovieType.setText(bean.getType());
				viewholder.tvMovieName.getPaint().setFakeBoldText(true); // 加粗
				if (showPic) {
					imageLoader.displayImage(bean.getPicurl(), viewholder.newsPic, optionslist);
				} else {
					// Binding the placeholder explicitly stops a recycled row from keeping another
					// film's poster.
					imageLoader.displayImage("", viewholder.newsPic, optionslist);
				}
				List<String> listTime = bean.getTimes();
				// A new TimeAdapter is made on every bind, so a recycled row shows this film's
				// times and not those of the row it last held.
				TimeAdapter timeAdapter = new TimeAdapter(aContext, listTime);
				viewholder.gvTime.setAdapter(timeAdapter);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView newsPic;
			GridViewInScroll gvTime;
			TextView tvMovieName, tvMovieType;
		}
	}

	/**
	 * Feeds one showtime string into each cell of a film row's grid.
	 */
	public class TimeAdapter extends BaseAdapter {
		private Context context;
		private List<String> list;

		public TimeAdapter(Context context, List<String> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			if (list != null && list.size() > 0) {
				return list.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_movie_time, null, false);
				viewholder.tvMovieTime = (TextView) convertView.findViewById(R.id.tvMovieTime);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			if (list != null && list.size() > 0) {
				// Shows the showtime string at this position as is.
				viewholder.tvMovieTime.setText(list.get(position).toString());
			}
			return convertView;
		}

		private class ViewHolder {
			TextView tvMovieTime;
		}
	}

}
