/*
 * Takes one of two paths in initData. From an article, the picture list and selected index come in
 * the intent and the gallery is shown at once. Otherwise loadNews fetches the news by id, and
 * GetNewsDetail builds the list from its title, URL and summary fields. showPics then sets a new
 * PicsPagerAdapter over picsList, which makes one ImageView per page and loads it through the
 * image loader, and each page change refreshes the caption. A failed fetch shows the reload
 * button, which runs loadNews again.
 */
package com.solsano.kbandroid.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.bean.NNewsBean;
import com.solsano.kbandroid.bean.NewsPictureBean;
import com.solsano.kbandroid.request.GetNewsDetailService;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Swipe gallery of one news item's pictures with their captions. From the article
 * (INTENT_NEWDETAIL) the picture list comes with the intent; from a list (INTENT_PICITEM) the news
 * is fetched by id.
 */
public class ShowPicsActivity extends BaseActivity {
	private ViewPager picsViewpager;
	private TextView tvNum, tvPicTitle, tvPicSummary;
	private RelativeLayout rlloading;
	private ImageView ibReloading;
	/**
	 * Caches in memory and on disc, so a page made again after a swipe can reuse its picture.
	 */
	private DisplayImageOptions options;

	private String newsId, newsTitle;
	/**
	 * Replaced, not added to, by the intent or the reply; while it stays empty the pager has no
	 * pages and the caption shows only the news title.
	 */
	private List<BaseBean> picsList = new ArrayList<BaseBean>();
	private int select;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_showpics);
		picsViewpager = (ViewPager) findViewById(R.id.picsViewpager);
		tvNum = (TextView) findViewById(R.id.tvNum);
		tvPicTitle = (TextView) findViewById(R.id.tvPicTitle);
		tvPicSummary = (TextView) findViewById(R.id.tvPicSummary);
		rlloading = (RelativeLayout) findViewById(R.id.rlloading);
		ibReloading = (ImageView) findViewById(R.id.ibReloading);
		((Button) findViewById(R.id.btnLeft)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ibReloading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadNews();
			}
		});
		picsViewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showCaption(position);
			}
		});
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		// The id extra must be present; it is read as any serializable value and turned into a
		// string.
		newsId = getIntent().getSerializableExtra(CommonData.INTENT_NEWS_ID).toString();
		newsTitle = getIntent().getStringExtra(CommonData.INTENT_NEWS_TITLE);
		// Comparing from the constant means a missing activity extra simply takes the fetch path.
		if (CommonData.INTENT_NEWDETAIL.equals(getIntent().getSerializableExtra(CommonData.INTENT_ACTIVITY))) {
			if (getIntent().getSerializableExtra(CommonData.INTENT_PICS) != null) {
				picsList = (List<BaseBean>) getIntent().getSerializableExtra(CommonData.INTENT_PICS);
			}
			// Zero when absent; showPics ignores an index outside the list.
			select = getIntent().getIntExtra(CommonData.INTENT_PICSSELECT, 0);
			showPics();
		} else {
			loadNews();
		}
	}

	/** INTENT_PICITEM: the pictures come from the news reply (GetNewsService). */
	private void loadNews() {
		JSONObject params = new JSONObject();
		try {
			params.put("id", newsId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsDetail().execute(params);
	}

	private void showPics() {
		picsViewpager.setAdapter(new PicsPagerAdapter());
		// With 5 pictures, for example, select 3 shows the fourth picture while select 7 stays on
		// the first.
		if (select > 0 && select < picsList.size()) {
			picsViewpager.setCurrentItem(select);
		}
		// The caption is set directly for the page shown first.
		showCaption(picsViewpager.getCurrentItem());
	}

	/** Counter "n/total", the picture's title (else the news title) and its summary. */
	private void showCaption(int position) {
		if (picsList.isEmpty()) {
			tvNum.setText("");
			tvPicTitle.setText(newsTitle);
			tvPicSummary.setText("");
			return;
		}
		// Entries are cast to NewsPictureBean, the type getPicUrls builds.
		NewsPictureBean bean = (NewsPictureBean) picsList.get(position);
		// Zero-based position, so page 2 of 5 reads 3/5.
		tvNum.setText((position + 1) + "/" + picsList.size());
		tvPicTitle.setText(UtilTools.isNullOrEmpty(bean.getTitle()) ? newsTitle : bean.getTitle());
		tvPicSummary.setText(bean.getSummary() == null ? "" : bean.getSummary());
	}

	private class PicsPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return picsList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(aContext);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageLoader.displayImage(((NewsPictureBean) picsList.get(position)).getUrl(), iv, options);
			// Fills the pager so the image scales to fit inside it.
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	private class GetNewsDetail extends GetNewsDetailService {

		public GetNewsDetail() {
			super(aContext, new RequestServerListener() {

				@Override
				public void onRequestServerBegin() {
					rlloading.setVisibility(View.VISIBLE);
					ibReloading.setVisibility(View.GONE);
				}

				@Override
				public void onRequestServerEnd(Object result) {
					rlloading.setVisibility(View.GONE);
					try {
						JSONObject json = (JSONObject) result;
						if (UtilTools.getJSONString("result", json).equals("1")) {
							NNewsBean bean = new NNewsBean();
							bean.setJsonObject(json);
							// A title passed in the intent is kept; the reply's title only fills a
							// blank one.
							if (UtilTools.isNullOrEmpty(newsTitle)) {
								newsTitle = bean.getNewstitle();
							}
							// The three fields are matched by position, so the n-th title and
							// summary go with the n-th URL; without URLs the list stays as it was.
							if (!UtilTools.isNullOrEmpty(bean.getNewspicurl())) {
								picsList = UtilTools.getPicUrls(bean.getNewspictitle(),
										bean.getNewspicurl(), bean.getNewspicsummary());
							}
							// Shown after every successful reply, so a reload replaces the
							// adapter.
							showPics();
						} else {
							ibReloading.setVisibility(View.VISIBLE);
							ViewTools.showShortToast(aContext, UtilTools.getJSONString("message", json));
						}
					} catch (Exception e) {
						e.printStackTrace();
						ibReloading.setVisibility(View.VISIBLE);
						ViewTools.showShortToast(aContext, "获取数据失败");
					}
				}
			});
		}
	}
}
