/*
 * Shows two server-fed lists on one screen, live channels and video categories, and opens a detail
 * screen when a row is tapped. onCreateView builds the image options and finds the views, then
 * onActivityCreated starts one background request and wires the click handlers. When the reply
 * arrives, the listener parses two JSON arrays into the listLiveClass and listVideoClass fields
 * and installs a fresh adapter for each. The item-click handlers read those same fields by
 * position. A loading panel and a reload panel are toggled around each request, and tapping reload
 * repeats it.
 */
package com.solsano.kbandroid.fragmentitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseFragment;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.TOnlineBean;
import com.solsano.kbandroid.bean.TVideoclassBean;
import com.solsano.kbandroid.request.GetOnlineAndVideoClassRequest;
import com.solsano.kbandroid.ui.OnlineActivity;
import com.solsano.kbandroid.ui.VideoListActivity;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.tools.WeatherTools;
import com.solsano.own.view.ListViewInScroll;

import java.util.List;

import org.json.JSONObject;

public class FragmentOnlineItem extends BaseFragment {
	public static final String ARG_OBJECT = "object";
	public static final String ARG_REQUEST_TYPEID = "requesttypeid";
	public static final String ARG_REQUEST_CLASSID = "requestclassid";
	//视频直播-------begin
	private ListViewInScroll lvLivemainLive;
	private ListViewInScroll lvLivemainVideo;
	private LiveClassAdapter liveClassAdapter;
	private VideoClassAdapter videoClassAdapter;
	/**
	 * Both lists are null until the first reply with result "1" and are replaced, not appended to,
	 * on every later success.
	 */
	private List<BaseBean> listLiveClass;
	private List<BaseBean> listVideoClass;
	//视频直播-------end
	
	private RelativeLayout rlreload;
	private RelativeLayout rlloading;
	
	/**
	 * Shared loader used by both adapters' getView together with optionspic.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions optionspic;
	public FragmentOnlineItem() {
	}
	@Override
	public void initData() {
		// Every image state (loading, empty URI, failure) shows the same small placeholder; images
		// are cached in memory and on disk and decoded as RGB_565, which takes two bytes per pixel
		// instead of the four of ARGB_8888.
		optionspic = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.load_small_image)
		.showImageForEmptyUri(R.drawable.load_small_image)
		.showImageOnFail(R.drawable.load_small_image)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// optionspic must exist before any adapter calls displayImage, so it is built first,
		// before the views are looked up.
		initData();
		View rootView = inflater.inflate(R.layout.fragment_list_online, container, false);
		lvLivemainLive = (ListViewInScroll) rootView.findViewById(R.id.lvLivemainLive);
		lvLivemainVideo = (ListViewInScroll) rootView.findViewById(R.id.lvLivemainVideo);
		rlreload = (RelativeLayout) rootView.findViewById(R.id.rlreload);
		rlloading = (RelativeLayout) rootView.findViewById(R.id.rlloading);
		ImageView ivWeatherShow = (ImageView) rootView.findViewById(R.id.ivWeatherShow);
		// The weather icon is a resource id that WeatherTools picks from the context.
		ivWeatherShow.setImageResource(WeatherTools.getSmallImage(aContext));
		return rootView;
	}
	@SuppressLint("ClickableViewAccessibility") @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so every view the reply listener touches has already been
		// found.
		loadData();
		rlreload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Show the loader at once; onRequestServerBegin then hides the reload panel.
				rlloading.setVisibility(View.VISIBLE);
				loadData();
			}
		});
		lvLivemainLive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(aContext, OnlineActivity.class);
				// The tapped position indexes the same list the adapter was built from, so row and
				// bean match; the bean is passed whole as an extra, which needs TOnlineBean to be
				// Serializable or Parcelable.
				TOnlineBean bean = (TOnlineBean)listLiveClass.get(arg2);
				intent.putExtra("online", bean);
				startActivity(intent);
			}
		});
		lvLivemainVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(aContext, VideoListActivity.class);
				TVideoclassBean bean = (TVideoclassBean)listVideoClass.get(arg2);
				intent.putExtra("videoclass", bean);
				startActivity(intent);
			}
		});
	}
	/**
	 * 加载频道列表数据
	 * */
	private void loadData(){
		JSONObject jRequest = new JSONObject();
		// The request is sent with no fields; a new task object is created for every load and
		// every reload.
		new GetOnlineAndVideoClassService().execute(jRequest);
	}
	/**
	 * Binds the shared request class to this fragment's views through an anonymous listener: begin
	 * runs before the request, and end receives the reply, cast here to JSONObject, or null.
	 */
	private class GetOnlineAndVideoClassService extends GetOnlineAndVideoClassRequest{
		public GetOnlineAndVideoClassService(){
			super(aContext,new BaseRequestAsyncTask.RequestServerListener() {
				public void onRequestServerBegin() {
					rlreload.setVisibility(View.GONE);
					rlloading.setVisibility(View.VISIBLE);
				}
				// The loader is hidden first so it goes away whatever the outcome. Result "1"
				// fills both lists; "2" and "3" toast the server's message and show the reload
				// panel; any other code only hides the loader. A null result, or any exception
				// such as a missing key or a failed cast, shows the reload panel.
				public void onRequestServerEnd(Object result) {
					try {
						rlloading.setVisibility(View.GONE);
						if(result != null){
							JSONObject jResult = (JSONObject)result;
							if("1".equals(jResult.getString("result"))){
								// "listonline" fills the channel list and "list" fills the
								// category list; new adapters are created each time, so a reload
								// shows only the newest data.
								listLiveClass =  UtilTools.getListFromJSONArray(jResult.getJSONArray("listonline"), new TOnlineBean(),TOnlineBean.class);
								liveClassAdapter = new LiveClassAdapter(aContext, listLiveClass);
								lvLivemainLive.setAdapter(liveClassAdapter);
								
								listVideoClass =  UtilTools.getListFromJSONArray(jResult.getJSONArray("list"), new TVideoclassBean(),TVideoclassBean.class);
								videoClassAdapter = new VideoClassAdapter(aContext, listVideoClass);
								lvLivemainVideo.setAdapter(videoClassAdapter);
							}else if("2".equals(jResult.getString("result"))){
								ViewTools.showShortToast(aContext, jResult.getString("message"));
								rlreload.setVisibility(View.VISIBLE);
							}else if("3".equals(jResult.getString("result"))){
								ViewTools.showShortToast(aContext, jResult.getString("message"));
								rlreload.setVisibility(View.VISIBLE);
							}
						}else{
							rlreload.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						rlreload.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
	//频道列表------------Begin
	private class LiveClassAdapter extends BaseAdapter{
		private List<BaseBean> list;
		private Context context;
		public LiveClassAdapter(Context context, List<BaseBean> list){
			this.list = list;
			this.context = context;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}
		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row view is inflated only when there is none to recycle; its child views are
			// cached in a ViewHolder tag so recycled rows skip findViewById.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_livemain_live, null, false);
				holder.ivOnlinePic = (ImageView) convertView.findViewById(R.id.ivOnlinePic);
				holder.tvOnlineName = (TextView) convertView.findViewById(R.id.tvOnlineName);
				holder.tvOnlineNow = (TextView) convertView.findViewById(R.id.tvOnlineNow);
				holder.tvOnlineNext = (TextView) convertView.findViewById(R.id.tvOnlineNext);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if(list != null && list.size() > 0){
				TOnlineBean bean = (TOnlineBean) list.get(position);
				// Null fields become empty text, or the bare label with no program name, so a
				// recycled row never keeps the previous channel's text.
				if(bean.getOnlinename() != null){
					holder.tvOnlineName.setText(bean.getOnlinename());
				}else{
					holder.tvOnlineName.setText("");
				}
				if(bean.getCurrentProgram() != null){
					holder.tvOnlineNow.setText("正在播放："+bean.getCurrentProgram());
				}else{
					holder.tvOnlineNow.setText("正在播放：");
				}
				if(bean.getNextProgram() != null){
					holder.tvOnlineNext.setText("即将播放："+bean.getNextProgram());
				}else{
					holder.tvOnlineNext.setText("即将播放：");
				}
				// A null or empty picture URL shows the placeholder set in optionspic.
				imageLoader.displayImage(bean.getOnlinepicurl(), holder.ivOnlinePic,optionspic);
			}
			return convertView;
		}
		private class ViewHolder{
			ImageView ivOnlinePic;
			TextView tvOnlineName;
			TextView tvOnlineNow;
			TextView tvOnlineNext;
		}
	}
	//频道列表------------End
	
	//视频列表------------Begin
	private class VideoClassAdapter extends BaseAdapter{
		private List<BaseBean> list;
		private Context context;
		public VideoClassAdapter(Context context, List<BaseBean> list){
			this.list = list;
			this.context = context;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Same recycling scheme as the channel adapter, with its own row layout and holder.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_livemain_video, null, false);
				holder.ivVideoClassPic = (ImageView) convertView.findViewById(R.id.ivVideoClassPic);
				holder.tvVideoClassName = (TextView) convertView.findViewById(R.id.tvVideoClassName);
				holder.tvLatestVideo = (TextView) convertView.findViewById(R.id.tvLatestVideo);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if(list != null && list.size() > 0){
				TVideoclassBean bean = (TVideoclassBean) list.get(position);
				if(bean.getNewsclassname() != null){
					holder.tvVideoClassName.setText(bean.getNewsclassname());
				}else{
					holder.tvVideoClassName.setText("");
				}
				// With no program, a fixed "no updates yet" text replaces the previous row's
				// value.
				if(bean.getProgram() != null){
					holder.tvLatestVideo.setText(bean.getProgram());
				}else{
					holder.tvLatestVideo.setText("暂无更新");
				}
				// Category picture loaded through the same options and placeholder as the channel
				// rows.
				imageLoader.displayImage(bean.getNewsclasspicurl(), holder.ivVideoClassPic,optionspic);
			}
			return convertView;
		}
		private class ViewHolder{
			ImageView ivVideoClassPic;
			TextView tvVideoClassName;
			TextView tvLatestVideo;
		}
	}
	//视频列表------------End
}
