/*
 * Shows a gallery of items for one class id together with a one-line headline ticker that changes
 * every five seconds. onActivityCreated calls onRefreshData, which starts two async requests.
 * GetSwitchNewsList fills switchNewsList for the ticker. GetFuliList fills qaInfolist and binds it
 * to the gallery through a new FuliAdapter. Between onStart and onStop a single-thread scheduler
 * posts messages to handler, which shows the next headline and advances scrollitem; the ticker's
 * click listener opens the headline at the same index.
 */
package com.solsano.kbandroid.fragmentitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseFragment;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.NNewsBean;
import com.solsano.kbandroid.request.GetNewsListService;
import com.solsano.own.common.JumpTools;
import com.solsano.own.tools.NetTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.view.AutoTextView;
import com.solsano.own.view.CustomGallery;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentGroupKBItem extends BaseFragment {
	/**
	 * Set back to 1 by every refresh and sent as the request's pageindex.
	 */
	private int pageIndex = 1;
	private boolean isClear = false;

	private RelativeLayout rlreload;
	private RelativeLayout rlloading;
	private CustomGallery glFuli;
	private AutoTextView textMySwitcher;
	private List<BaseBean> qaInfolist;
	private FuliAdapter fuliAdapter;
	private List<BaseBean> switchNewsList;
	
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Counter into switchNewsList taken modulo its size. handler shows item scrollitem % size and
	 * then increments, so the headline on screen is always (scrollitem - 1) % size. With three
	 * headlines, the first tick shows item 1 and leaves scrollitem at 2; a click then opens (2 -
	 * 1) % 3 = 1, the same item.
	 */
	private int scrollitem = 1;
	/**
	 * Read again from NetTools.checkOutShowPic on each refresh; when false, the adapter loads an
	 * empty URI instead of each item's picture URL.
	 */
	private boolean showPic=true;
	/**
	 * Comes from the one-argument constructor, or from the saved state when the fragment is
	 * rebuilt through the no-argument constructor.
	 */
	private String requestClassid;

	public static final String ARG_OBJECT = "object";// ARG_OBJECT 宏
	private static final String KEY_REQUEST_CLASSID = "requestClassid";

	public FragmentGroupKBItem() {

	}

	public FragmentGroupKBItem(String requestClassid) {
		this.requestClassid = requestClassid;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the class id across recreation, because a fragment rebuilt by the system goes
		// through the empty constructor and loses the field.
		outState.putString(KEY_REQUEST_CLASSID, requestClassid);
	}

	DisplayImageOptions optionstoppic; // 设置图片显示相关参数	
	DisplayImageOptions optionslist;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Both option sets use one placeholder for loading, empty URI and failure, cache in memory and
	 * on disc, and decode as RGB_565, which uses fewer bytes per pixel than ARGB_8888.
	 */
	@Override
	public void initData() {
		optionstoppic = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_big_image)
				.showImageForEmptyUri(R.drawable.load_big_image)
				.showImageOnFail(R.drawable.load_big_image).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		optionslist = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_small_image)
				.showImageForEmptyUri(R.drawable.load_small_image)
				.showImageOnFail(R.drawable.load_small_image).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only restores when no id was passed to the constructor, so a value given directly takes
		// priority over saved state.
		if (requestClassid == null && savedInstanceState != null) {
			requestClassid = savedInstanceState.getString(KEY_REQUEST_CLASSID);
		}
		initData();
		View rootView = inflater.inflate(R.layout.fragment_listgroup_news,
				container, false);
		rlreload = (RelativeLayout) rootView.findViewById(R.id.rlreload);
		rlloading = (RelativeLayout) rootView.findViewById(R.id.rlloading);
		glFuli = (CustomGallery) rootView.findViewById(R.id.glFuli);
		textMySwitcher = (AutoTextView) rootView
				.findViewById(R.id.textMySwitcher);

		return rootView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts the requests before any listener is set; results arrive later through the task
		// callbacks, which hide the loading overlay or show the reload view.
		onRefreshData();
		rlreload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the loading overlay again; GetFuliList's end callback hides it whatever
				// the result.
				rlloading.setVisibility(View.VISIBLE);
				onRefreshData();
			}
		});
		textMySwitcher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (switchNewsList != null && switchNewsList.size() > 0) {
					JumpTools.JumpToShowView(
							aContext,
							(NNewsBean) switchNewsList.get((scrollitem - 1)
									% switchNewsList.size()));
				}
			}
		});
		glFuli.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A gallery position is used directly as a qaInfolist index because the adapter is
				// built on that same list.
				JumpTools.JumpToShowView(aContext,
						(NNewsBean) qaInfolist.get(position));
			}
		});
	}

	@Override
	public void onStart() {
		// A new executor is made on every start, because onStop shuts the previous one down and a
		// shut-down executor cannot take new tasks. With an initial delay of 0, the first tick
		// fires at once; if no headlines have loaded yet, handler does nothing.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 0, 5,
				TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	public void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (textMySwitcher) {
				// The scheduler thread only sends a message; the text change happens in
				// handleMessage on the handler's thread.
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ticks that arrive before the headline list loads, or while it is empty, change
			// nothing and leave scrollitem as it is.
			if (switchNewsList != null && switchNewsList.size() > 0) {
				textMySwitcher.setText(((NNewsBean) switchNewsList.get(scrollitem
						% switchNewsList.size())).getNewstitle());
				scrollitem++;
			}
		};
	};

	/**
	 * 热卖精品
	 * */
	public class FuliAdapter extends BaseAdapter {

		private Context context;

		private List<BaseBean> list;


		public FuliAdapter(Context context, List<BaseBean> list) {
			this.context = context;
			this.list = list;
		}
		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 根据position返回相应的Item
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and sizes a row only when there is no view to recycle; recycled rows reuse
			// the holder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_tehui_big, null, false);
				holder.ivFuliPic = (ImageView) convertView.findViewById(R.id.ivQAClassPic);
				holder.tvFuliTitle = (TextView) convertView.findViewById(R.id.tvQAclassName);
				holder.tvMarketPrice = (TextView) convertView.findViewById(R.id.tvMarketPrice);
				holder.tvTehuiPrice = (TextView) convertView.findViewById(R.id.tvTehuiPrice);

				// The picture is a square with a side equal to the screen width minus 100dp, and
				// the title and price texts take the same width. For example, on a 1080px-wide
				// screen where 100dp is 300px, the side is 780px.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(aContext.getWindowManager().getDefaultDisplay().getWidth()-UtilTools.dip2px(aContext, 100), aContext.getWindowManager().getDefaultDisplay().getWidth()-UtilTools.dip2px(aContext, 100));
				LinearLayout.LayoutParams lptext = new LinearLayout.LayoutParams(aContext.getWindowManager().getDefaultDisplay().getWidth()-UtilTools.dip2px(aContext, 100), RelativeLayout.LayoutParams.WRAP_CONTENT);
				holder.ivFuliPic.setLayoutParams(lp);
				holder.tvFuliTitle.setLayoutParams(lptext);
				holder.tvTehuiPrice.setLayoutParams(lptext);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (list != null && list.size() > 0) {
				NNewsBean rbean = (NNewsBean) list.get(position);
				String[] price=null;
				// The summary holds two prices separated by a comma. "199,99" splits into two
				// parts, giving market price 199 and special price 99. A summary that splits into
				// any other number of parts leaves both price texts unchanged.
				if(rbean.getSummary()!=null&&!rbean.getSummary().equals("")){
					price=rbean.getSummary().split(",");
				}
				
				holder.tvFuliTitle.setText(rbean.getNewstitle());
				if(price!=null&&price.length==2){
					holder.tvMarketPrice.setText("市场价:￥ "+price[0]);
					holder.tvTehuiPrice.setText("快报特惠:￥ "+price[1]);
				}
				
				holder.tvFuliTitle.setText(rbean.getNewstitle());
				if(showPic){
					imageLoader.displayImage(rbean.getListpicurl(),
							holder.ivFuliPic, optionslist);
				} else {
					imageLoader.displayImage("", holder.ivFuliPic, optionslist);
				}
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView ivFuliPic;
			TextView tvFuliTitle,tvMarketPrice,tvTehuiPrice;
		}
	}

	/**
	 * 请求滚动新闻列表
	 */
	public void loadData() {
		JSONObject params = new JSONObject();
		try {
			// Headline request with a fixed type 12 and class 0; it does not depend on
			// requestClassid.
			params.put("newstypeid", 12);
			params.put("newsclassid", 0);

		} catch (Exception e) {
			e.printStackTrace();
		}

		new GetSwitchNewsList().execute(params);
	}

	/**
	 * 刷新滚动新闻和第一页列表
	 */
	public void onRefreshData() {
		// Refreshes the picture setting first, so the adapter created from this request's result
		// uses the current value.
		showPic=NetTools.checkOutShowPic(aContext);
		isClear = true;
		pageIndex = 1;

		loadData();
		JSONObject params = new JSONObject();
		try {
			// Always asks for the first page of 20 items for this fragment's class id.
			params.put("newsclassid", requestClassid);
			params.put("pageindex", pageIndex);
			params.put("pagesize", 20);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		new GetFuliList().execute(params);
	}

	private class GetFuliList extends GetNewsListService {

		public GetFuliList() {
			super(aContext,
					new BaseRequestAsyncTask.RequestServerListener() {

						@Override
						public void onRequestServerEnd(Object result) {
							rlloading.setVisibility(View.GONE);
							try {
								if (result != null) {
									JSONObject jsonObject = (JSONObject) result;
									// "1" replaces the list and builds a new adapter for the
									// gallery. "2" shows the server's message as a toast. A null
									// result or any exception shows the reload view instead, and
									// an exception also shows a toast.
									if (UtilTools.getJSONString("result",jsonObject).equals("1")) {
										qaInfolist = UtilTools
										.getListFromJSONArray(
												jsonObject.getJSONArray("list"),
												new NNewsBean(),
												NNewsBean.class);
										fuliAdapter = new FuliAdapter(aContext, qaInfolist);
										glFuli.setAdapter(fuliAdapter);
									}
									if (UtilTools.getJSONString("result",jsonObject).equals("2")) {
										ViewTools.showShortToast(aContext,
												UtilTools.getJSONString(
														"message", jsonObject)
														.toString());
									}
								} else {
									rlreload.setVisibility(View.VISIBLE);
								}
							} catch (Exception e) {
								rlreload.setVisibility(View.VISIBLE);
								ViewTools.showShortToast(aContext, "获取数据失败");
								e.printStackTrace();
							}
						}

						@Override
						public void onRequestServerBegin() {
							// Hides the reload view while the request runs; it appears again only
							// if the request fails.
							rlreload.setVisibility(View.GONE);
						}
					});
		}
	}

	/**
	 * 获取滚动新闻列表
	 * */
	private class GetSwitchNewsList extends GetNewsListService {

		public GetSwitchNewsList() {
			super(aContext,
					new BaseRequestAsyncTask.RequestServerListener() {

						@Override
						public void onRequestServerEnd(Object result) {
							try {

								if (result != null) {
									JSONObject jsonObject = (JSONObject) result;

									if (UtilTools.getJSONString("result",
											jsonObject).equals("1")) {
										// Replaces the ticker list; the next scheduled tick reads
										// the new list. A failed or non-"1" response leaves the
										// previous list in place without telling the user.
										switchNewsList = UtilTools
												.getListFromJSONArray(
														jsonObject
																.getJSONArray("list"),
														new NNewsBean(),
														NNewsBean.class);

									}
								}
							} catch (Exception e) {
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
