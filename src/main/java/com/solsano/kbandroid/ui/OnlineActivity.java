/*
 * Shows one station's live page: a header image, an entry that plays the station's stream, and a
 * pull-to-refresh program list fetched from the server by station id. `onCreate` runs `initView`
 * (which runs `initData` and sets `tOnlineBean`) before `onRefreshData`, because the request needs
 * the station. The response handler sets `mCurrentTime` and installs a fresh adapter. Its
 * `getView` compares each program's "HH:mm" start with that time to mark it upcoming, live or
 * aired. Reservations are rows in the local database keyed by play time and station name.
 * Reserving one also sends a broadcast and schedules a repeating alarm.
 */
package com.solsano.kbandroid.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.TOnlineBean;
import com.solsano.kbandroid.bean.TProgramBean;
import com.solsano.kbandroid.db.YGDbHelper;
import com.solsano.kbandroid.receiver.AlarmReceiver;
import com.solsano.kbandroid.request.GetProgramListRequest;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.common.JumpTools;
import com.solsano.own.tools.DateHelper;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 直播界面
 */
public class OnlineActivity extends BaseActivity {

	/**
	 * Row states passed from `getView` to `setProgramListItemState`; each selects a different look
	 * and click behavior for the reserve area.
	 */
	private static final int STATE_PROGRAM_LIVE = 0;
	private static final int STATE_PROGRAM_RESERVED = 1;
	private static final int STATE_PROGRAM_UNRESERVED = 2;
	private static final int STATE_PROGRAM_DISRESERVED = 3;
	private Button btnLeft;
	private List<BaseBean> programList = null;
	private ProgramListAdapter programListAdapter = null;
	private TOnlineBean tOnlineBean = null;
	/**
	 * Suffix shared by the preference file name and key that hold the last successful refresh
	 * time.
	 */
	private String programlist = "programlist";
	/**
	 * Index of the currently playing program in the latest response. It is not reset before each
	 * search, so it keeps the previous value when no id matches.
	 */
	private int currentPosition;
	private RelativeLayout reLayoutReload, reLayoutLoading, loadingFooter,
			RlLiveEntrence;
	private PullToRefreshListView mPullRefreshListView;
	private ImageView ivOnlineBg;
	private ListView lvLiveProgram;
	/**
	 * Current time as "HH:mm", written by the response handler and read by every `getView` call;
	 * `null` until the first response arrives.
	 */
	private String mCurrentTime = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_livenews);
		super.onCreate(savedInstanceState);
		initView();
		onRefreshData();

		// the media server's address comes from the server setting, as every other address
		imageLoader.displayImage(
				CommonRequestUrl.SERVER + "/upload/image/online_detail.jpg",
				ivOnlineBg);

		// 返回键
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				aContext.finish();
			}
		});

		RlLiveEntrence.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JumpTools.JumpToPlayVideo(aContext,
						tOnlineBean.getOnlineurlforandroid(),
						tOnlineBean.getOnlinename());
			}
		});

		// 点击重新加载
		reLayoutReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				reLayoutLoading.setVisibility(View.VISIBLE);
				onRefreshData();
			}
		});
		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The stored time of the last refresh, or the given default label when none was
				// saved, feeds the "last updated" text shown while pulling.
				String oldRefreshTime = UtilTools.getStringSharedPreferences(
						aContext, CommonData.SPREFRESHTIME + programlist,
						CommonData.SPREFRESHTIME + programlist, "从未刷新");
				mPullRefreshListView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								DateHelper.cntTimeDifference(oldRefreshTime,"前"));
				// Returning `false` leaves the touch unconsumed, so the list still scrolls and the
				// pull gesture still works.
				return false;
			}
		});
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						onRefreshData();
					}
				});
	}

	/**
	 * 初始化界面
	 */
	@Override
	protected void initView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		findViewById(R.id.rlTitleContent).setBackgroundResource(
				R.drawable.live_bg);
		RlLiveEntrence = (RelativeLayout) findViewById(R.id.RlLiveEntrence);
		ivOnlineBg = (ImageView) findViewById(R.id.ivOnlineBg);
		// Keeps the header image at a 3:2 ratio of the screen width, e.g. a 1080-pixel width gives
		// a height of 720.
		RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
				aContext.getWindowManager().getDefaultDisplay().getWidth(),
				aContext.getWindowManager().getDefaultDisplay().getWidth() * 2 / 3);
		ivOnlineBg.setLayoutParams(ll);

		reLayoutReload = (RelativeLayout) findViewById(R.id.rlreload);
		reLayoutLoading = (RelativeLayout) findViewById(R.id.rlloading);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);
		lvLiveProgram = mPullRefreshListView.getRefreshableView();
		lvLiveProgram.setFadingEdgeLength(0);
		// Footer mode 2 here is the same mode set again when a request ends; mode 1 is used while
		// a request runs.
		loadingFooter = ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
		// At this point `programList` is still `null`, so this adapter reports zero rows until a
		// response installs a new one.
		programListAdapter = new ProgramListAdapter(aContext, programList);
		lvLiveProgram.setAdapter(programListAdapter);
		initData();
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		// The station bean must arrive as the serializable extra "online"; `onRefreshData` does
		// nothing while it or its id is `null`.
		tOnlineBean = (TOnlineBean) this.getIntent().getExtras()
				.getSerializable("online");
		// Drops every reservation row whose `datetime` differs from today's date string, so
		// reservations saved on an earlier day are cleared each time the page opens.
		mApp.getYGDbHelper().delete("datetime<>?",
				new String[] { DateHelper.getNowDate() });
		programList = new ArrayList<BaseBean>();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 请求节目单
	 */
	public void onRefreshData() {
		// Both refresh paths (first load, reload tap and pull) pass through this guard.
		if (tOnlineBean != null && tOnlineBean.getId()!= null) {
			JSONObject params = new JSONObject();
			try {
				// The station id is sent as a string under "stationid"; a `JSONException` is only
				// logged, and the request is still sent.
				params.put("stationid", tOnlineBean.getStationid().toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			new GetProgramList().execute(params);
		}
	}

	/** 获取节目单数据 */
	private class GetProgramList extends GetProgramListRequest {

		/**
		 * Ties the request's begin and end callbacks to this activity's views.
		 */
		public GetProgramList() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {

				@Override
				public void onRequestServerBegin() {
					// Hides the reload panel while a request is in flight; the end handler may
					// show it again if parsing fails.
					reLayoutReload.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 1, loadingFooter);
				}

				@Override
				public void onRequestServerEnd(Object result) {
					//获取当前时间
					Date date = new Date();  
					SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");  
					// Characters 11 to 15 of "yyyy-MM-dd HH:mm:ss" are the "HH:mm" part; a clock
					// time of 14:05:30 yields "14:05", the same format as program play times.
					mCurrentTime = sdf.format(date).substring(11, 16);  
					// The pull indicator and loading panel are closed first, so they end even when
					// the result is `null` or fails to parse.
					mPullRefreshListView.onRefreshComplete();
					reLayoutLoading.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
					try {
						if (result != null) {
							JSONObject jsonResult = (JSONObject) result;
							// Result "1" replaces the list. Results "2" and "3" show the server
							// message and set footer mode 4. Any other code leaves the screen
							// unchanged.
							if ("1".equals(jsonResult.getString("result"))) {
								programList = UtilTools.getListFromJSONArray(
										jsonResult.getJSONArray("list"),
										new TProgramBean(), TProgramBean.class);
								programListAdapter = new ProgramListAdapter(
										aContext, programList);
								lvLiveProgram.setAdapter(programListAdapter);
								// 刷新时间提示标签
								UtilTools.setStringSharedPreferences(aContext,
										CommonData.SPREFRESHTIME + programlist,
										CommonData.SPREFRESHTIME + programlist,
										DateHelper.getNow());
								// If "currentplayingid" is missing or not numeric, this throws and
								// the catch block decides whether to show the reload panel.
								int currentId = Integer.valueOf(UtilTools
										.getJSONString("currentplayingid",
												jsonResult));
								// Linear search by id; the first match wins, e.g. ids 5, 7, 9 with
								// current id 7 give position 1.
								if (programList != null) {
									for (int i = 0; i < programList.size(); i++) {
										TProgramBean bean = (TProgramBean) programList
												.get(i);
										if (bean.getId() == currentId) {
											currentPosition = i;
											break;
										}
									}
								}
								// Scrolls the playing program to the top of the list.
								lvLiveProgram.setSelectionFromTop(
										currentPosition, 0);
							} else if ("2".equals(jsonResult
									.getString("result"))) {
								ViewTools.showShortToast(aContext,
										jsonResult.getString("message"));
								ViewTools.getMoreFooterView(aContext, 4,
										loadingFooter);
							} else if ("3".equals(jsonResult
									.getString("result"))) {
								ViewTools.showShortToast(aContext,
										jsonResult.getString("message"));
								ViewTools.getMoreFooterView(aContext, 4,
										loadingFooter);
							}
						}
					} catch (Exception e) {
						// 数据解析异常
						if (programList.size()>1) {
							// A failure with more than one row already loaded keeps the list
							// visible; with one row or none, the reload panel is shown instead.
							reLayoutReload.setVisibility(View.GONE);
						} else {
							reLayoutReload.setVisibility(View.VISIBLE);
						}
						e.printStackTrace();
					}

				}
			});
		}
	}

	/**
	 * 节目单列表适配器
	 */
	public class ProgramListAdapter extends BaseAdapter {

		/**
		 * Holds the caller's list reference; the response handler builds a new adapter instead of
		 * changing this one.
		 */
		private List<BaseBean> list;
		private Context context;

		public ProgramListAdapter(Context context, List<BaseBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A `null` list counts as empty, so the `null` list from `initView` shows no rows.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, since rows are rebuilt whenever the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 缓存加载布局
			ViewHolder holder;
			// Inflates and caches child views only for a new row; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_programlist,
						null, false);
				holder.ivMark = (ImageView) convertView
						.findViewById(R.id.ivMark);
				holder.tvPlayTime = (TextView) convertView
						.findViewById(R.id.tvPlayTime);
				holder.tvProgramName = (TextView) convertView
						.findViewById(R.id.tvProgramName);
				holder.RlReserve = (RelativeLayout) convertView
						.findViewById(R.id.RlReserve);
				holder.ivReserve = (ImageView) convertView
						.findViewById(R.id.ivReserve);
				holder.tvReserve = (TextView) convertView
						.findViewById(R.id.tvReserve);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The state is derived again on every bind, because a recycled view carries colors and
			// listeners from its previous row.
			if (list != null && list.size() > 0) {
				final TProgramBean bean = (TProgramBean) list.get(position);
				TProgramBean nextbean = null;
				// The last row has no next program, so it can never be marked live.
				if (position < list.size() - 1) {
					nextbean = (TProgramBean) list.get(position + 1);
				}
				holder.tvPlayTime.setText(bean.getPlaytime());
				holder.tvProgramName.setText(bean.getProgramname());
				// Both sides are parsed with the same pattern onto the same base day, so `before`
				// compares only the time of day.
				Date currentTime = StringToDate(mCurrentTime);
				Date programTime = StringToDate(bean.getPlaytime());
				Date nextProgramTime = null;
				if (nextbean != null) {
					nextProgramTime = StringToDate(nextbean.getPlaytime());
				}
				// If either time fails to parse, the row keeps only its text, with whatever state
				// styling the recycled view had.
				if ((currentTime != null) && programTime != null) {
					// Example: at 09:15, a program starting 10:00 is upcoming; one starting 09:00
					// with the next at 10:00 is live; one starting 08:00 with the next at 09:00
					// has aired.
					if (currentTime.before(programTime)) {
						// 未播出
						int count = BaseApplication
								.getSelf()
								.getYGDbHelper()
								.getCount("notifytime=? and station=?",
										new String[] { bean.getPlaytime(), tOnlineBean.getOnlinename() });
						// A reservation exists when any database row matches this play time and
						// station name; one query is made per bound upcoming row.
						if (count > 0) {
							// 已预约
							setProgramListItemState(this, holder, bean,
									STATE_PROGRAM_RESERVED);
						} else {
							// 未预约
							setProgramListItemState(this, holder, bean,
									STATE_PROGRAM_UNRESERVED);
						}
					} else {
						// From the program's start until the next program's start, the row is
						// live; otherwise it has aired.
						if (nextProgramTime != null
								&& currentTime.before(nextProgramTime)) {
							// 直播中
							setProgramListItemState(this, holder, bean,
									STATE_PROGRAM_LIVE);
						} else {
							// 已播出
							setProgramListItemState(this, holder, bean,
									STATE_PROGRAM_DISRESERVED);
						}

					}
				}
			}
			return convertView;
		}

		class ViewHolder {
			ImageView ivMark;
			ImageView ivReserve;
			TextView tvPlayTime, tvProgramName, tvReserve;
			RelativeLayout RlReserve;
		}

	}

	/**
	 * 设置节目单条目状态
	 * 
	 * @param adapter
	 * @param holder
	 * @param bean
	 * @param state
	 */
	private void setProgramListItemState(final BaseAdapter adapter, 
			ProgramListAdapter.ViewHolder holder, final TProgramBean bean,
			int state) {
		// Final copies let the click listeners below reach the bean and adapter.
		final TProgramBean mBean = bean;
		final BaseAdapter mAdapter = adapter;
		switch (state) {
		// 直播
		case STATE_PROGRAM_LIVE:
			holder.RlReserve.setVisibility(View.VISIBLE);
			// The live state keeps the area visible but not clickable.
			holder.RlReserve.setClickable(false);
			holder.ivMark.setBackgroundResource(R.color.live_program_blue);
			holder.tvPlayTime.setTextColor(-12873760);
			holder.tvProgramName.setTextColor(-12873760);
			holder.ivReserve
					.setImageResource(R.drawable.shape_btn_program_live);
			holder.tvReserve.setTextColor(-5383962);
			holder.tvReserve.setText("直播中");
			break;
		// 已预约
		case STATE_PROGRAM_RESERVED:
			holder.RlReserve.setVisibility(View.VISIBLE);
			holder.ivMark.setBackgroundResource(R.color.live_program_lightgrey);
			holder.tvPlayTime.setTextColor(Color.BLACK);
			holder.tvProgramName.setTextColor(Color.BLACK);
			holder.ivReserve
					.setImageResource(R.drawable.shape_btn_program_reserved);
			holder.tvReserve.setTextColor(-47872);
			holder.tvReserve.setText("已预约");
			holder.RlReserve.setClickable(true);
			// Tapping a reserved row deletes its database row(s) by play time and station name;
			// the next bind then finds no match and shows the unreserved state.
			holder.RlReserve.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The redraw this requests runs on a later layout pass, after the delete below
					// in the same handler has finished.
					mAdapter.notifyDataSetChanged();
					mApp.getYGDbHelper().delete(
							"notifytime=? and station=?",
							new String[] { mBean.getPlaytime(), tOnlineBean.getOnlinename() });
					ViewTools.showShortToast(aContext, "已取消预约提醒");
				}
			});
			break;
		// 未预约
		case STATE_PROGRAM_UNRESERVED:
			holder.RlReserve.setVisibility(View.VISIBLE);
			holder.ivMark.setBackgroundResource(R.color.live_program_lightgrey);
			holder.tvPlayTime.setTextColor(Color.BLACK);
			holder.tvProgramName.setTextColor(Color.BLACK);
			holder.ivReserve
					.setImageResource(R.drawable.shape_btn_program_unreserved);
			holder.tvReserve.setTextColor(-12873760);
			holder.tvReserve.setText("预约");
			holder.RlReserve.setClickable(true);
			// Tapping an unreserved row inserts a reservation row, refreshes the list, notifies
			// listeners and starts the alarm.
			holder.RlReserve.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// `datetime` is today's date, so `initData` removes this row on any later day.
					ContentValues cv = new ContentValues();
					cv.put("program", bean.getProgramname());
					cv.put("datetime", DateHelper.getNowDate());
					cv.put("notifytime", bean.getPlaytime());
					cv.put("station", tOnlineBean.getOnlinename());
					// A negative id is treated as a failed insert.
					Long isSuccess = mApp.getYGDbHelper().insert(YGDbHelper.TABLE_NAME, cv);
					if (isSuccess > -1) {
						ViewTools.showShortToast(aContext, "已设置预约提醒");
					} else {
						ViewTools.showShortToast(aContext, "设置提醒失败");
					}
					// The list is redrawn even after a failed insert, so the row reflects whatever
					// the database now holds.
					mAdapter.notifyDataSetChanged();
					
					//发送节目提醒广播并，添加闹钟
					sendBroadcast();
					// This runs after every reserve tap, including failed inserts.
					addProgramNotificaction();
				}
			});
			break;
		case STATE_PROGRAM_DISRESERVED:
			// Aired programs hide the reserve area entirely.
			holder.RlReserve.setVisibility(View.GONE);
			holder.ivMark.setBackgroundResource(R.color.live_program_lightgrey);
			holder.tvPlayTime.setTextColor(Color.BLACK);
			holder.tvProgramName.setTextColor(Color.BLACK);
			break;
		}
	}

	/**
	 * 将"HH:mm"格式的字符串转换为时间，解析失败返回null
	 * 
	 * @param s
	 * @return
	 */
	public static Date StringToDate(String s) {
		// Returns `null` when the text fails to parse; `getView` skips state styling in that case.
		Date curTime = new Date();
		SimpleDateFormat sd = new SimpleDateFormat("HH:mm");
		try {
			// The parsed `Date` carries only hours and minutes, so dates from this method compare
			// by time of day only.
			curTime = sd.parse(s);
		} catch (ParseException e) {
			curTime = null;
			e.printStackTrace();
		}
		return curTime;
	}
	
	private void addProgramNotificaction() {
		AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(aContext, AlarmReceiver.class);
		// A fixed request code and flags with the same target intent give the same `PendingIntent`
		// each time, so scheduling again replaces the earlier alarm rather than adding one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(aContext, 0, intent, 0);
		// A trigger time of 0 is already past, so the alarm fires at once and then every 60000 ms
		// (one minute); RTC does not wake a sleeping device.
		alarmManager.setRepeating(AlarmManager.RTC, 0, 1000 * 60, pendingIntent);
	}

	public void sendBroadcast() {
		// Custom action for receivers to pick up after a reservation change.
		Intent mIntent = new Intent("com.solsano.kbandroid.intent.action.NOTIFY_APP");
		this.sendBroadcast(mIntent);
	}
	
	/**
	 * Deletes each database row whose weekday, notify time and program name, joined together,
	 * equal the same fields of a bean, then broadcasts after each deletion.
	 */
	private void deleteNotifictionProgram() {
		TProgramBean bean = new TProgramBean();
		
		// The bean here is newly built, so the key holds whatever values a new `TProgramBean` has.
		String serverStr = bean.getWeekday() + bean.getPlaytime() + bean.getProgramname();
		Cursor cursor = BaseApplication.getSelf().getYGDbHelper().select();
		
		int columnIndex_weekday = cursor.getColumnIndex("weekday");
		int columnIndex_notifytime = cursor.getColumnIndex("notifytime");
		int columnIndex_programName = cursor.getColumnIndex("program");
		// Every row is checked, so several matching rows each get deleted, toasted and broadcast.
		while (cursor.moveToNext()) {
			String weekday = cursor.getString(columnIndex_weekday);
			String notifytime = cursor.getString(columnIndex_notifytime);
			String programName = cursor.getString(columnIndex_programName);
			
			String databaseStr = weekday + notifytime + programName;
			// The match is on plain concatenation, e.g. weekday "1", time "08:00" and name "News"
			// give "108:00News".
			if (serverStr.equals(databaseStr)) {
				int _id = cursor.getColumnIndex("_id");
				String idString = cursor.getString(_id);
				
				// A return other than -1 is treated as a successful delete.
				if (mApp.getYGDbHelper().delete(idString) != -1)
					ViewTools.showShortToast(this, "取消提醒成功！");
				else
					ViewTools.showShortToast(this, "取消提醒失败！");
				
				//发送广播至通知类，通知更新内容
				sendBroadcast();
			}
		}
		cursor.close();
	}
}
