/*
 * Shows one gallery of type-10 news items, each with a square picture, title, summary, age and
 * head image, and opens ShowPicsActivity for a tapped item. onCreate runs initView, which builds
 * the image options and binds the views, then sets the listeners and calls onRefreshData.
 * onRefreshData records whether pictures may load and starts a GetFuliList task. Its reply
 * callback builds a new FuliAdapter over the parsed list and sets it on the gallery, so the
 * adapter and the item click handler both read qaInfolist.
 */
package com.solsano.kbandroid.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseFragmentActivity;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.NNewsBean;
import com.solsano.kbandroid.request.GetNewsListService;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.DateHelper;
import com.solsano.own.tools.NStringTools;
import com.solsano.own.tools.NetTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.tools.WeatherTools;
import com.solsano.own.view.CustomGallery;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReporterGalleryActivity extends BaseFragmentActivity {
	private Button btnLeft;// 返回按钮。
	private TextView tvCenterTitle;// 中间显示标题内容。
	private CustomGallery glFuli;
	private FuliAdapter fuliAdapter;
	/**
	 * Filled only by a successful reply. The item click handler indexes it by gallery position
	 * with no offset, matching the list the adapter was built over.
	 */
	private List<BaseBean> qaInfolist;
	private RelativeLayout rlreload;// 加载失败显示的布局。
	private RelativeLayout rlloading;
	/**
	 * Set on each refresh from the network check and read by FuliAdapter at bind time, so items
	 * bound after a refresh follow the new value.
	 */
	private boolean showPic=true;
	DisplayImageOptions optionslist;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// 定义返回按钮单击事件，结束该页面。
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aContext.finish();
			}
		});
		rlreload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefreshData();
			}
		});
		glFuli.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(aContext,ShowPicsActivity.class);
				intent.putExtra(CommonData.INTENT_ACTIVITY, CommonData.INTENT_PICITEM);
				// Position maps straight into qaInfolist because the adapter set on the gallery
				// wraps that same list.
				intent.putExtra(CommonData.INTENT_NEWS_ID, ((NNewsBean)qaInfolist.get(position)).getId());
				intent.putExtra(CommonData.INTENT_NEWS_TITLE, ((NNewsBean)qaInfolist.get(position)).getNewstitle());
				aContext.startActivity(intent);
			}
		});
		onRefreshData();
	}
	@Override
	protected void initData() {
		// Shared by both image views of every item: stub, empty-address and failure cases all show
		// load_big_image, and RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
		optionslist = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_big_image)
				.showImageForEmptyUri(R.drawable.load_big_image)
				.showImageOnFail(R.drawable.load_big_image).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	// 刷新加载福利图片数据。
	public void onRefreshData() {
		// 检查联网类型是否加载图片。
		showPic=NetTools.checkOutShowPic(aContext);
		// The request carries only newstypeid 10, with no page index or size.
		JSONObject params = new JSONObject();
		try {
			params.put("newstypeid", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Each refresh builds a new GetFuliList, and its reply replaces qaInfolist and the adapter
		// rather than adding to them.
		new GetFuliList().execute(params);
	}
	@SuppressLint("NewApi")
	@Override
	protected void initView() {
		// initData runs first so optionslist exists before the gallery can bind any item, and
		// setContentView must precede every findViewById below.
		initData();
		setContentView(R.layout.activity_reportergallery);
		((ImageView)findViewById(R.id.ivWeatherShow)).setImageResource(WeatherTools.getSmallImage(aContext));// 设置天气在中间的显示图标
		btnLeft=(Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		findViewById(R.id.rlTitleContent).setBackgroundResource(R.drawable.topcontent_bg_ka);// 设置标题背景
		rlreload=(RelativeLayout) findViewById(R.id.rlreload);
		rlloading=(RelativeLayout) findViewById(R.id.rlloading);
		glFuli=(CustomGallery) findViewById(R.id.glFuli);
	}
	// 福利适配器。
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
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// Lookups and sizing happen only when a new item view is inflated; recycled views
				// reuse the holder stored in their tag.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.item_young_big, null,false);
					holder.ivFuliPic=(ImageView) convertView.findViewById(R.id.ivQAClassPic);
					holder.ivHeadPic=(ImageView) convertView.findViewById(R.id.ivHeadPic);
					holder.tvFuliTitle=(TextView) convertView.findViewById(R.id.tvQAclassName);
					holder.tvReportName=(TextView) convertView.findViewById(R.id.tvReportName);
					holder.tvTime=(TextView) convertView.findViewById(R.id.tvTime);
					holder.rlcontent=(RelativeLayout) convertView.findViewById(R.id.rlcontent);
					// The picture is square, each side the screen width less 100dp. For example,
					// on a 1080-pixel-wide screen where dip2px gives 300 for 100dp, the picture is
					// 780 by 780, and the content block takes the same 780 width with its height
					// wrapping.
					RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(aContext.getWindowManager().getDefaultDisplay().getWidth()-UtilTools.dip2px(aContext, 100),aContext.getWindowManager().getDefaultDisplay().getWidth()-UtilTools.dip2px(aContext, 100));
					LinearLayout.LayoutParams lpcontent=new LinearLayout.LayoutParams(aContext.getWindowManager().getDefaultDisplay().getWidth()-UtilTools.dip2px(aContext, 100),RelativeLayout.LayoutParams.WRAP_CONTENT);
					holder.ivFuliPic.setLayoutParams(lp);
					holder.rlcontent.setLayoutParams(lpcontent);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (list != null && list.size() > 0) {
					NNewsBean bean = (NNewsBean) list.get(position);
					holder.tvFuliTitle.setText(bean.getNewstitle());
					holder.tvReportName.setText(bean.getSummary());
					holder.tvTime.setText(DateHelper.cntTimeDifference(bean.getCreatetime(), "前"));
					if(showPic){
						// getListUrls yields the picture addresses from listpicurl and only the
						// first is displayed; when there is none, no call is made and the picture
						// view keeps what it showed before.
						List<String> listpics=UtilTools.getListUrls(NStringTools.GetResultString(bean.getListpicurl(), ""));
						if(listpics!=null&&listpics.size()>0)
							imageLoader.displayImage(listpics.get(0), holder.ivFuliPic, optionslist);
						// The author field is used as the head image address.
						imageLoader.displayImage(bean.getAuthor(), holder.ivHeadPic, optionslist);//设置记者头像。
					} else {
						imageLoader.displayImage("", holder.ivFuliPic, optionslist);
						imageLoader.displayImage("", holder.ivHeadPic, optionslist);
					}
					
				}
				return convertView;
			}
			private class ViewHolder {
				ImageView ivFuliPic;
				ImageView ivHeadPic;
				TextView tvFuliTitle;
				TextView tvReportName;
				TextView tvTime;
				RelativeLayout rlcontent;
			}
		}
		// 获取标签对应列表数据。
		private class GetFuliList extends GetNewsListService {
			public GetFuliList() {
				super(aContext, new BaseRequestAsyncTask.RequestServerListener() {
					// 配置请求前初始化视图。
					@Override
					public void onRequestServerBegin() {
						rlreload.setVisibility(View.GONE);
					}

					// 配置请求结束调整视图。
					@Override
					public void onRequestServerEnd(Object result) {
						// The loading layout is hidden whatever the outcome.
						rlloading.setVisibility(View.GONE);
						try {
							if (result != null) {
								JSONObject jsonObject = (JSONObject) result;
								String resultKey = UtilTools.getJSONString("result", jsonObject);
								// Only result "1" replaces the data and result "2" toasts the
								// server message; any other value leaves the gallery as it was.
								if (resultKey.equals("1")) {// 更新成功
									qaInfolist = UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new NNewsBean(), NNewsBean.class);
									fuliAdapter=new FuliAdapter(aContext, qaInfolist);
									glFuli.setAdapter(fuliAdapter);
								}
								if (jsonObject != null && "2".equals(jsonObject.getString("result"))) {
									ViewTools.showShortToast(aContext, jsonObject.getString("message"));
								}
							} else {
								// 请求无结果，显示点击刷新
								rlreload.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							// Any exception, such as a reply that is not a JSONObject or lacks
							// list, shows the reload layout and a failure toast.
							rlreload.setVisibility(View.VISIBLE);
							ViewTools.showShortToast(aContext, "获取数据失败");
							e.printStackTrace();
						}
					}
				});
			}
		}
}
