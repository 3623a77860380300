/*
 * Runs a paged news search: search() reads and checks the keyword, resets the page to 1 and calls
 * request(), and a tap on the list footer asks for the next page through the same request(). Each
 * reply goes through SearchNews. On page 1 it replaces the shared newslist, on later pages it
 * appends to it, and it sets the footer state from the server's allcount. keyword, pageIndex and
 * newslist are shared by these steps, and a failed page rolls pageIndex back so that the same page
 * is asked for again.
 */
package com.solsano.kbandroid.ui;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.adapter.NewsAdapter;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.bean.NNewsBean;
import com.solsano.kbandroid.request.GetNewsListService;
import com.solsano.own.tools.NetTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keyword search over the news: the news list request with a "keyword" key, 8 a page. Rows open
 * through NewsAdapter (JumpTools.JumpToShowView).
 */
public class SearchActivity extends BaseActivity {
	private EditText etSearchContent;
	private ListView newmainlist;
	private RelativeLayout loadingFooter;
	private NewsAdapter adapter;
	private List<BaseBean> newslist = new ArrayList<BaseBean>();
	/**
	 * Set only by search(), so footer taps keep paging the last searched keyword even after the
	 * text box changes.
	 */
	private String keyword;
	/**
	 * One-based page number, raised before a footer request and lowered again by onFail. For
	 * example, after page 2 a tap asks for 3, and a failure returns it to 2.
	 */
	private int pageIndex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_search);
		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tvCenterTitle)).setText("搜索");
		etSearchContent = (EditText) findViewById(R.id.etSearchContent);
		findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();
			}
		});
		newmainlist = (ListView) findViewById(R.id.newmainlist);
		// 加载更多 footer, shown from the first search on; it takes taps only in states 2 and 3
		loadingFooter = ViewTools.getMoreFooterView(aContext, 2, null);
		loadingFooter.setVisibility(View.GONE);
		loadingFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageIndex++;
				request();
			}
		});
		newmainlist.addFooterView(loadingFooter);
	}

	@Override
	protected void initData() {
	}

	private void search() {
		keyword = etSearchContent.getText().toString().trim();
		if (keyword.equals("")) {
			ViewTools.showShortToast(aContext, "请输入关键字");
			return;
		}
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(etSearchContent.getWindowToken(), 0);
		// Back to page 1 so the reply clears the previous results instead of appending to them.
		pageIndex = 1;
		request();
	}

	private void request() {
		JSONObject json = new JSONObject();
		try {
			json.put("keyword", keyword);
			json.put("pageindex", pageIndex);
			json.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new SearchNews().execute(json);
	}

	/** A failed page is asked for again by a tap on the footer. */
	private void onFail(String message) {
		pageIndex--;
		ViewTools.getMoreFooterView(aContext, 3, loadingFooter);
		ViewTools.showShortToast(aContext, message);
	}

	private class SearchNews extends GetNewsListService {

		public SearchNews() {
			super(aContext, new RequestServerListener() {

				@Override
				public void onRequestServerBegin() {
					loadingFooter.setVisibility(View.VISIBLE);
					ViewTools.getMoreFooterView(aContext, 1, loadingFooter);
				}

				@Override
				public void onRequestServerEnd(Object result) {
					try {
						JSONObject json = (JSONObject) result;
						// A missing "result" gives null here, and the exception that follows ends
						// in onFail with the general message.
						if (!UtilTools.getJSONString("result", json).equals("1")) {
							onFail(UtilTools.getJSONString("message", json));
							return;
						}
						if (pageIndex == 1) {
							newslist.clear();
						}
						newslist.addAll(UtilTools.getListFromJSONArray(json.getJSONArray("list"),
								new NNewsBean(), NNewsBean.class));
						// The adapter is made once, with the show-picture flag read at that
						// moment; later replies change newslist in place and only notify it.
						if (adapter == null) {
							adapter = new NewsAdapter(aContext, newslist, mInflater,
									NetTools.checkOutShowPic(aContext));
							newmainlist.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						if (newslist.isEmpty()) {
							ViewTools.showShortToast(aContext, "没有找到相关新闻");
						}
						// With allcount 20 and 8 a page, page 2 leaves 16 rows so the footer gets
						// state 2; page 3 reaches 20 and gets state 4.
						ViewTools.getMoreFooterView(aContext,
								json.getInt("allcount") > newslist.size() ? 2 : 4, loadingFooter);
					} catch (Exception e) {
						e.printStackTrace();
						onFail("获取数据失败");
					}
				}
			});
		}
	}
}
