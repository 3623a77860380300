/*
 * Runs a quiz screen. The class id read from the launching intent is sent by GetQAList to fetch up
 * to five questions, and a successful reply fills a pager with one fragment per question. The
 * fragments' public callbacks append answers and question ids, store the correct count and points,
 * and move to another page. Asking for a position past the last question swaps the pager for a
 * result panel. Loading and reload panels frame the request, and tapping reload repeats it.
 */
package com.solsano.kbandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseFragmentActivity;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.KQainfoBean;
import com.solsano.kbandroid.fragmentitem.FragmentSingleQAContentItem;
import com.solsano.kbandroid.request.GetQAService;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.view.CantScrollViewPager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题
 *
 */
public class KBQuestionActivity extends BaseFragmentActivity {

	private Button btnLeft;
	private Button btnGoBack;
	private Button btnViewHuodong;

	private RelativeLayout rlreload;
	private RelativeLayout rlloading;
	private RelativeLayout rlresult;

	private CantScrollViewPager mPager;
	private PagerAdapter mPagerAdapter;

	private TextView tvCenterTitle;
	private TextView tvTotalPoint;
	private TextView tvTotalQa;
	private TextView tvHint;

	/** 分类ID */
	private String qaClassId;
	/** 总题数 */
	private int totalItem;
	/** 总答对题数 */
	private int totalQACorrect;

	private int totalPoint;

	/** 用户答案 */
	private String answer = null;
	/** 题ID */
	private String qaids = null;
	/** 题目列表 */
	private List<BaseBean> qaInfolist;

	public int getTotalQACorrect() {
		return totalQACorrect;
	}

	public void setTotalQACorrect(int totalQACorrect) {
		this.totalQACorrect = totalQACorrect;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView runs initData first, so qaClassId is read from the intent before the request
		// below uses it.
		initView();

		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aContext.finish();
			}
		});
		btnGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aContext.finish();
			}
		});

		btnViewHuodong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentKBQuan = new Intent(aContext, KBFuliActivity.class);
				startActivity(intentKBQuan);
			}
		});

		rlreload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefreshData();
			}
		});

		// Fires the first request; the pager stays empty until the reply builds its adapter.
		onRefreshData();

		// 设置ViewPager的页面切换监听器
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Position is zero-based, so the second page of five reads (2/5).
				tvCenterTitle.setText("有奖问答(" + (position + 1) + "/" + qaInfolist.size() + ")");
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	/**
	 * 切换到指定题目,超出题数时显示答题结果
	 * 
	 * @param position
	 */
	public void switchPagerCurrentItem(int position) {
		// With five questions, positions 0 to 4 show a question and position 5 shows the results
		// panel instead.
		if (position < qaInfolist.size()) {
			mPager.setCurrentItem(position);
			tvCenterTitle.setText("有奖问答(" + (position + 1) + "/" + qaInfolist.size() + ")");
		} else {
			mPager.setVisibility(View.GONE);
			rlresult.setVisibility(View.VISIBLE);
			tvCenterTitle.setText("有奖问答");
			tvTotalQa.setText("本轮共答对" + totalQACorrect + "道题");
			// Only a positive totalPoint fills the points text; with zero, just the hint is set
			// and tvTotalPoint keeps whatever text the layout gave it.
			if (totalPoint > 0) {
				tvTotalPoint.setText(totalPoint + "个快报豆");
				tvHint.setText("恭喜您获得了");
			} else {
				tvHint.setText("很抱歉,你没有全部答对,此次答题获得");
			}
		}
	}

	public String getAnswer() {
		return answer;
	}

	public int getTotalItem() {
		return totalItem;
	}

	public void setTotalItem(int totalItem) {
		this.totalItem = totalItem;
	}

	public String getQaids() {
		return qaids;
	}

	/**
	 * Answers accumulate without a separator: setAnswer("A") then setAnswer("C") leaves "AC"; the
	 * field is null only until the first call.
	 */
	public void setAnswer(String answer) {
		if (this.answer == null) {
			this.answer = answer;
		} else {
			this.answer += answer;
		}
	}

	/**
	 * Concatenates the same way as setAnswer, so ids "12" then "15" give "1215".
	 */
	public void setQaids(String qaids) {
		if (this.qaids == null) {
			this.qaids = qaids;
		} else {
			this.qaids += qaids;
		}
	}

	/**
	 * Replaces rather than adds to totalPoint, so the last call's value is what the result panel
	 * shows.
	 */
	public void addPoint(int num) {
		this.totalPoint = num;
	}

	/**
	 * 
	 * @category 初始化数据
	 */
	@Override
	protected void initData() {
		// The launching intent must carry INTENT_QACLASS_ID; a missing extra returns null and
		// toString fails here.
		qaClassId = getIntent().getSerializableExtra(CommonData.INTENT_QACLASS_ID).toString();
	}

	public void onRefreshData() {
		JSONObject params = new JSONObject();
		try {
			// Asks for five questions of the chosen class; a JSONException is only logged and the
			// request still goes out.
			params.put("pagesize", 5);
			params.put("classid", qaClassId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetQAList().execute(params);
	}

	/**
	 * 
	 * @category 初始化页面
	 */
	@Override
	protected void initView() {
		initData();
		setContentView(R.layout.activity_question);

		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		tvCenterTitle = (TextView) findViewById(R.id.tvCenterTitle);
		tvCenterTitle.setText("有奖问答");

		rlreload = (RelativeLayout) findViewById(R.id.rlreload);
		rlloading = (RelativeLayout) findViewById(R.id.rlloading);
		rlresult = (RelativeLayout) findViewById(R.id.rlresult);
		mPager = (CantScrollViewPager) findViewById(R.id.pager);
		tvTotalPoint = (TextView) findViewById(R.id.tvTotalPoint);
		tvTotalQa = (TextView) findViewById(R.id.tvTotalQa);
		tvHint = (TextView) findViewById(R.id.tvHint);
		btnGoBack = (Button) findViewById(R.id.btnGoBack);
		btnViewHuodong = (Button) findViewById(R.id.btnViewHuodong);
	}

	/**
	 * 获取问答题目列表
	 * 
	 */
	private class GetQAList extends GetQAService {

		public GetQAList() {
			super(KBQuestionActivity.this.aContext, new BaseRequestAsyncTask.RequestServerListener() {

				@Override
				public void onRequestServerEnd(Object result) {
					// Runs on every reply; on a null result nothing else changes after this.
					rlloading.setVisibility(View.GONE);
					try {
						if (result != null) {
							JSONObject jsonObject = (JSONObject) result;
							// Only result "1" builds the pager; any other code, including "2" and
							// "3", shows the reload panel, and those two also toast the server
							// message.
							if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
								// Each list entry becomes a KQainfoBean, and totalItem mirrors the
								// list size.
								qaInfolist = UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new KQainfoBean(), KQainfoBean.class);
								setTotalItem(qaInfolist.size());
								mPagerAdapter = new FragmentQAPagerAdapter(((FragmentActivity) KBQuestionActivity.this.aContext).getSupportFragmentManager(), qaInfolist);
								mPager.setAdapter(mPagerAdapter);
								tvCenterTitle.setText("有奖问答(1/" + qaInfolist.size() + ")");
							} else {
								rlreload.setVisibility(View.VISIBLE);
							}
							if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
								ViewTools.showShortToast(KBQuestionActivity.this.aContext, UtilTools.getJSONString("message", jsonObject).toString());
							}
							if (UtilTools.getJSONString("result", jsonObject).equals("3")) {
								ViewTools.showShortToast(KBQuestionActivity.this.aContext, UtilTools.getJSONString("message", jsonObject).toString());
							}
						}
					} catch (Exception e) {
						// Any failure while handling the reply, such as a missing list array or a
						// failed cast, falls back to the reload panel.
						rlreload.setVisibility(View.VISIBLE);
						e.printStackTrace();
					}
				}

				@Override
				public void onRequestServerBegin() {
					// Reload is hidden while the request runs, so only the loading panel shows.
					rlloading.setVisibility(View.VISIBLE);
					rlreload.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Builds one fragment per bean, passing its position; getCount follows the list handed in, so
	 * each successful reply gets a fresh adapter as built above.
	 */
	private class FragmentQAPagerAdapter extends FragmentStatePagerAdapter {
		List<BaseBean> list;

		public FragmentQAPagerAdapter(FragmentManager fm, List<BaseBean> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			KQainfoBean bean = (KQainfoBean) list.get(position);
			Fragment fragment = new FragmentSingleQAContentItem(position, bean);
			return fragment;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 不销毁已创建的页面
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

		@Override
		public void startUpdate(ViewGroup container) {
			super.startUpdate(container);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);
			return obj;
		}
	}

}
