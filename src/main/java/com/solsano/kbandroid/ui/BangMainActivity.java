/*
 * Shows the 快报帮 hub screen: a headline carousel at the top and nine image tiles that open category
 * screens. onCreate calls initView first, which binds the views, sizes the header and builds the
 * image options through initData. BindDataTopViewPager then starts the GetToppic request, whose
 * listener needs those views and options. When the request returns, the listener parses
 * topNewsList, installs a new ToppicViewPagerAdapter and rebuilds one indicator dot per headline.
 * The page-change listener then moves the focused dot using the page position modulo the
 * topNewsList size, and the reload icon reruns the same request.
 */
package com.solsano.kbandroid.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.NNewsBean;
import com.solsano.kbandroid.request.GetNewsListService;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.JumpTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.view.TopPicViewPager;

import java.util.List;

import org.json.JSONObject;

/** 帮 */
public class BangMainActivity extends BaseActivity implements View.OnClickListener {

	private Button btnLeft;
	Button btnRightBrokenNav;

	// 头条新闻列表
	private List<BaseBean> topNewsList;

	/**
	 * Replaced by a new adapter on each successful headline load.
	 */
	ToppicViewPagerAdapter toppicViewPagerAdapter;

	private ImageView ivLoadingData;
	private ImageView ivReloadData;

	// 顶部广告ViewPager
	TopPicViewPager toppicPager;

	/**
	 * Holds one dot per headline and is rebuilt on each successful load; child i is the dot for
	 * headline i.
	 */
	private LinearLayout llIndicator;

	List<Integer> list;

	// 选项1路况出行
	ImageView imageViewRoad;
	// 选项2教育
	ImageView imageViewBus;
	// 选项3福利
	ImageView imageViewTrain;
	// 选项4旅游
	ImageView imageViewFly;
	// 选项5悦影电影
	ImageView imageViewFilm;
	// 选项6求职招聘
	ImageView imageViewjob;
	// 选项7滋美美食
	ImageView imageViewMet;
	// 选项8
	ImageView imageViewBianM;
	// 选项9
	ImageView imageViewOther;
	

	/**
	 * celltop is resized in setHeightAndWidth to the screen width by half that width.
	 */
	View celltop;
	View cellbar;

	/**
	 * Built in initData and passed to every image load in the carousel adapter.
	 */
	DisplayImageOptions optionstoppic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Views must be bound before any listener below is attached and before the request starts,
		// since its callbacks touch ivLoadingData, ivReloadData and the pager.
		initView();
		BindDataTopViewPager();
		btnLeft.setOnClickListener(this);
		imageViewRoad.setOnClickListener(this);
		imageViewBus.setOnClickListener(this);
		imageViewTrain.setOnClickListener(this);
		imageViewFly.setOnClickListener(this);
		imageViewFilm.setOnClickListener(this);
		imageViewjob.setOnClickListener(this);
		imageViewMet.setOnClickListener(this);
		imageViewBianM.setOnClickListener(this);
		imageViewOther.setOnClickListener(this);
		PhoneToDSKB();

		// 打开爆料页面
		btnRightBrokenNav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentbroken = new Intent(aContext,
						NewsBrokenActivity.class);
				startActivity(intentbroken);
			}
		});
		
		//页面改变时触发
				toppicPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Resets every dot, then focuses one; with 3 headlines, page 7 focuses dot
						// 7 % 3 = 1, which matches the adapter's own wrap-around.
						for (int i = 0; i < llIndicator.getChildCount(); i++) {
							llIndicator.getChildAt(i).setBackgroundResource(
									R.drawable.dot_normal);
						}
						llIndicator.getChildAt(position % topNewsList.size())
								.setBackgroundResource(R.drawable.dot_focused);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
				ivReloadData.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reruns the whole headline request; the begin callback hides this icon
						// and shows the loading image.
						BindDataTopViewPager();
					}
				});
		
		
	}

	@Override
	public void onClick(View v) {
		// Each tile starts its target screen and leaves this one on the back stack; only btnLeft
		// finishes this activity.
		switch (v.getId()) {
		// 左侧按钮
		case R.id.btnLeft:
			// 结束
			aContext.finish();
			break;
						
		// 路况出行
		case R.id.imageViewRoad:
			Intent intentTraffic = new Intent(aContext,
					TrafficNavigationActivity.class);
			startActivity(intentTraffic);
			break;
		// 教育
		case R.id.imageViewBus:
			// The type id and name extras tell BangPublicNavigationActivity which columns to
			// request and which header background to show; id 23 selects its study background.
			Intent intentStudy = new Intent(aContext,
					BangPublicNavigationActivity.class);
			// 当前Title
			intentStudy.putExtra(CommonData.INTENT_NAV_TYPEID, "23");
			intentStudy.putExtra(CommonData.INTENT_NAV_TYPENAME, "教育");
			
			startActivity(intentStudy);
			
			break;
		// 福利
		case R.id.imageViewTrain:
			Intent intentPublic = new Intent(aContext,
					BangPublicNavigationActivity.class);
			// 当前Title
			intentPublic.putExtra(CommonData.INTENT_NAV_TYPEID, "21");
			intentPublic.putExtra(CommonData.INTENT_NAV_TYPENAME, "福利");	
			startActivity(intentPublic);

			break;
		// 旅游
		case R.id.imageViewFly:
			Intent intentTravel = new Intent(aContext,
					BangPublicNavigationActivity.class);
			// 当前Title
			intentTravel.putExtra(CommonData.INTENT_NAV_TYPEID, "24");
			intentTravel.putExtra(CommonData.INTENT_NAV_TYPENAME, "旅游");			
			startActivity(intentTravel);
			
			break;
		// 悦影电影
		case R.id.imageViewFilm:
			Intent intentFilm = new Intent(aContext,
					MovieNavigationActivity.class);
			startActivity(intentFilm);

			break;
		// 滋美美食
		case R.id.imageViewMet:
			Intent intentGourmet = new Intent(aContext,
					BangPublicNavigationActivity.class);
			// 当前Title
			intentGourmet.putExtra(CommonData.INTENT_NAV_TYPEID, "6");
			intentGourmet.putExtra(CommonData.INTENT_NAV_TYPENAME, "美食");
			startActivity(intentGourmet);

			break;
		// 求职招聘
		case R.id.imageViewjob:
			Intent intentJobs = new Intent(aContext,
					JobsNavigationActivity.class);
			startActivity(intentJobs);

			break;
			
		// imageViewBianM and imageViewOther both open BianMActivity with no extras.
		case R.id.imageViewBianM:
			Intent intentBianM = new Intent(aContext, BianMActivity.class);
			startActivity(intentBianM);
			break;
		case R.id.imageViewOther:
			Intent intentBianM2 = new Intent(aContext, BianMActivity.class);
			startActivity(intentBianM2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initData() {
		// 初始化大图片配置信息
		optionstoppic = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.load_big_image)
				.showImageForEmptyUri(R.drawable.load_big_image)
				.showImageOnFail(R.drawable.load_big_image).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();// 设置图片以如何的编码方式显示
	}

	/**
	 * Called from onCreate; it ends by calling initData, so optionstoppic exists before any
	 * carousel page loads an image.
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.activity_bangmain);

		((TextView) findViewById(R.id.tvCenterTitle)).setText("快报帮");

		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnRightBrokenNav = (Button) findViewById(R.id.btnRightBrokenNav);
		btnRightBrokenNav.setVisibility(View.VISIBLE);
			
		cellbar = findViewById(R.id.cellbar);
		celltop = findViewById(R.id.celltop);
		ivReloadData = (ImageView) findViewById(R.id.ivReloadData);

		
		ivLoadingData = (ImageView) findViewById(R.id.ivLoadingData);

		toppicPager = (TopPicViewPager) findViewById(R.id.toppicPager);
		llIndicator = (LinearLayout) findViewById(R.id.llIndicator);

		// 第一个 路况出行
		imageViewRoad = (ImageView) findViewById(R.id.imageViewRoad);
		// 第二个 教育
		imageViewBus = (ImageView) findViewById(R.id.imageViewBus);
		// 第三个 福利
		imageViewTrain = (ImageView) findViewById(R.id.imageViewTrain);
		// 第四个 旅游
		imageViewFly = (ImageView) findViewById(R.id.imageViewFly);
		// 第五个 悦影电影
		imageViewFilm = (ImageView) findViewById(R.id.imageViewFilm);
		// 第六个 求职招聘
		imageViewjob = (ImageView) findViewById(R.id.imageViewjob);
		
		// 第七个 美食
		imageViewMet = (ImageView) findViewById(R.id.imageViewMet);
		// 第八个 
		imageViewBianM = (ImageView) findViewById(R.id.imageViewBianM);
		// 第九个
		imageViewOther = (ImageView) findViewById(R.id.imageViewOther);
		
		// Must follow the findViewById for celltop, which it resizes.
		setHeightAndWidth();
		
		btnLeft.setVisibility(View.VISIBLE);

		initData();
	}

	/** 设置控件长高 */
	@SuppressWarnings("deprecation")
	private void setHeightAndWidth() {

		// 1.顶部整个区域
		LinearLayout.LayoutParams rltop = new LinearLayout.LayoutParams(
				getWindowManager().getDefaultDisplay().getWidth(),
				getWindowManager().getDefaultDisplay().getWidth() * 1 / 2);
		// On a display 1080 pixels wide, celltop becomes 1080 by 540.
		celltop.setLayoutParams(rltop);
	}

	/**
	 * 绑定头条新闻控件
	 */
	private void BindDataTopViewPager() {

		// Fixed filter values are sent for the headline list; the request runs asynchronously and
		// reports back through GetToppic's listener.
		JSONObject params = new JSONObject();
		try {
			params.put("newstypeid", -9);
			params.put("newsclassid", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new GetToppic().execute(params);

	}

	/** 获取头条新闻服务 */
	private class GetToppic extends GetNewsListService {
		/**
		 * Ties the shared news-list request to this screen's loading image, reload icon and
		 * carousel views.
		 */
		public GetToppic() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {
				// 开始获取数据
				@Override
				public void onRequestServerBegin() {
					ivLoadingData.setVisibility(View.VISIBLE);
					ivReloadData.setVisibility(View.GONE);

				}

				// 获取数据结束
				@Override
				public void onRequestServerEnd(Object result) {
					// The loading image is hidden whatever the outcome; the reload icon then shows
					// on a null result, a result code other than 1, or any exception while
					// parsing.
					ivLoadingData.setVisibility(View.GONE);
					try {
						if (result != null) {
							JSONObject jsonObject = (JSONObject) result;
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								// 解析头条新闻
								topNewsList = UtilTools.getListFromJSONArray(
										jsonObject.getJSONArray("list"),
										new NNewsBean(), NNewsBean.class);
								// A fresh adapter replaces any earlier one, so a reload swaps in
								// the new headlines.
								toppicViewPagerAdapter = new ToppicViewPagerAdapter(topNewsList);

								// 头条
								toppicPager
										.setAdapter(toppicViewPagerAdapter);

								// Old dots are cleared first so the dot count equals the new list
								// size.
								llIndicator.removeAllViews();
								for (int i = 0; i < topNewsList.size(); i++) {
									// Each dot is 10 by 10 pixels with 5-pixel margins; only the
									// first starts focused, to match the pager's initial page 0.
									LinearLayout.LayoutParams llLayou = new LinearLayout.LayoutParams(
											10, 10);
									View dotview = mInflater.inflate(
											R.layout.dot, null);
									dotview.setId(i);
									dotview.setTag(i);
									llLayou.setMargins(5, 5, 5, 5);
									dotview.setLayoutParams(llLayou);
									if (i == 0) {
										dotview.setBackgroundResource(R.drawable.dot_focused);
									}
									llIndicator.addView(dotview);

								}

								toppicPager.setVisibility(View.VISIBLE);
								ivReloadData.setVisibility(View.GONE);
							} else {
								ivReloadData.setVisibility(View.VISIBLE);
							}
							
							// Checked separately from the success test: a result of 2 shows the
							// server message as a toast, on top of the reload icon that the else
							// branch above already shows.
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("2")) {
								ViewTools.showShortToast(aContext, UtilTools.getJSONString("message", jsonObject).toString());
							}
						} else {
							ivReloadData.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ivReloadData.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	/** 顶部图片轮播适配器 */
	public class ToppicViewPagerAdapter extends PagerAdapter {

		// viewPager中的list
		private List<BaseBean> list;

		public ToppicViewPagerAdapter(List<BaseBean> list) {
			// Keeps the caller's list reference, not a copy.
			this.list = list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are created per position and removed when the pager discards them, so no page
			// view is reused.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Each page is a newly inflated view; its picture is sized to the screen width by half
			// that width, the same ratio as celltop.
			View convertView = mInflater.inflate(R.layout.gv_top_news_item,
					null);
			ViewHold holder = new ViewHold();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivToppic);
			holder.ivTitle = (TextView) convertView
					.findViewById(R.id.tvTopnews);
			// 顶部大图
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					aContext.getWindowManager().getDefaultDisplay().getWidth(),
					aContext.getWindowManager().getDefaultDisplay().getWidth()
							* 1 / 2);

			holder.ivPic.setLayoutParams(lp);

			if (list != null && list.size() > 0) {

				// Position wraps onto the list: with 4 headlines, page 10 shows headline 10 % 4 =
				// 2.
				final NNewsBean bean = (NNewsBean) list.get(position
						% list.size());
				holder.ivTitle.setText(bean.getNewstitle());
				// 加载新闻列表图片
				imageLoader.displayImage(bean.getListpicurl(), holder.ivPic,
						optionstoppic);

				// 新闻头条位置按钮点击
				holder.ivPic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 跳转
						JumpTools.JumpToShowView(aContext, bean);
					}
				});

			}
			container.addView(convertView);
			return convertView;
		}

		@Override
		public int getCount() {
			// Reports the list size times 9999 so the user can keep swiping forward through
			// repeated headlines; 5 headlines give 49995 pages, and an empty list gives 0.
			return list != null ? list.size() * 9999 : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are matched by identity, because instantiateItem returns the same view it adds
			// to the container.
			return arg0 == arg1;
		}

		private class ViewHold {

			private TextView ivTitle;

			private ImageView ivPic;
		}
	}
}
