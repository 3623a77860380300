/*
 * Shows the user's saved news list: the saved ids live in SharedPreferences as a comma-wrapped
 * string, and the ids are sent to the server, which returns the list 8 items at a time.
 * Pull-to-refresh and reaching the list end call onRefreshData and onLoadMore, which set the
 * paging flags and start GetStoredNewsList; its end callback clears those flags and fills
 * newsList. deleteList runs beside newsList with the same indexes and holds one checkbox flag per
 * row. The right title button switches between edit, cancel and delete modes. Both delete paths
 * rewrite the stored id string and then reload from page 1.
 */
package com.solsano.kbandroid.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.adapter.NewsStoreAdapter;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.NNewsBean;
import com.solsano.kbandroid.request.GetNewsListService;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.JumpTools;
import com.solsano.own.tools.DateHelper;
import com.solsano.own.tools.NetTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity showing saved news with paging and single- or multi-select removal.
 */
public class UserStoreActivity extends BaseActivity {
	private PullToRefreshListView mPullRefreshListView;
	// 删除按钮变化的状态标识：编辑、删除、取消
	private static final int RIGHT_EDIT_MODE = 1;
	private static final int RIGHT_DELETE_MODE = 2;
	private static final int RIGHT_CANCEL_MODE = 3;
	/**
	 * Starts in edit mode, where a row tap opens the news; the other two modes make a tap toggle a
	 * checkbox.
	 */
	private int rightButtonMode = RIGHT_EDIT_MODE;
	private boolean showPic = true;

	private RelativeLayout rlreload;// 加载失败重新加载布局
	private RelativeLayout rlloading;// 加载布局（loading框）
	private Button btnLeft;
	private Button btnRight;
	private ListView storedNewsList;
	private RelativeLayout loadingFooter;
	private NewsStoreAdapter newsStoreAdapter;
	/**
	 * Holds the loaded beans in server order; deleteList must stay the same length so that index i
	 * refers to the same row in both.
	 */
	private List<BaseBean> newsList;
	private List<Boolean> deleteList;
	private ProgressDialog progressDialog;

	/**
	 * Suffix added to the refresh-time preference name, so this list's last refresh time is stored
	 * apart from other lists.
	 */
	private final String store = "store";
	/**
	 * One-based page number; onLoadMore raises it before sending, and a failed reply lowers it
	 * back.
	 */
	private int pageIndex = 1;
	/**
	 * True for a refresh, so the reply replaces newsList; false for load-more, so the reply is
	 * appended.
	 */
	private boolean isClear = false;
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	private boolean hasMore = true;
	/**
	 * Saved ids with the outer commas removed; null means nothing is saved.
	 */
	private String storedNewsIds = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userstore);
		initData();
		initView();
		// initData has to run first, or the adapter would be given null lists.
		newsStoreAdapter = new NewsStoreAdapter(aContext, newsList, deleteList, mInflater, showPic);
		storedNewsList.setAdapter(newsStoreAdapter);
		storedNewsList.addFooterView(loadingFooter);
		storedNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the pull-to-refresh header, so rows are shifted by one: a tap at
				// position 3 uses index 2.
				if (position != 0) {
					if (rightButtonMode == RIGHT_EDIT_MODE) {
						JumpTools.JumpToShowView(aContext, (NNewsBean) newsList.get(position - 1));
					} else {
						if (deleteList.get(position - 1)) {
							deleteList.set(position - 1, false);
							((CheckBox) view.findViewById(R.id.checkbDelete)).setChecked(false);
						} else {
							deleteList.set(position - 1, true);
							((CheckBox) view.findViewById(R.id.checkbDelete)).setChecked(true);
						}
						// After the toggle, any checked row switches the button to delete; no
						// checked rows switches it to cancel.
						boolean hasDelete = false;
						for (int i = 0; i < deleteList.size(); i++) {
							if (deleteList.get(i)) {
								hasDelete = true;
								break;
							}
						}
						if (hasDelete) {
							btnRight.setText("删除");
							rightButtonMode = RIGHT_DELETE_MODE;
						} else {
							btnRight.setText("取消");
							rightButtonMode = RIGHT_CANCEL_MODE;
						}
					}
				}
			}
		});
		onRefreshData();
	}

	@Override
	protected void initData() {
		// Also shows the "no saved items" toast when nothing is stored.
		storedNewsIds = getSendedIdsFromSP();
		newsList = new ArrayList<BaseBean>();
		deleteList = new ArrayList<Boolean>();
	}

	@Override
	protected void initView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnRight = (Button) findViewById(R.id.btnRightBrokenCommit);
		findViewById(R.id.rlTitleContent).setBackgroundResource(R.drawable.user_store_bg);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aContext.finish();
			}
		});
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("编辑");
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (newsStoreAdapter != null) {
					// Edit shows the checkboxes and moves to cancel; cancel hides them and returns
					// to edit; delete asks for confirmation first.
					switch (rightButtonMode) {
					case RIGHT_EDIT_MODE:
						rightButtonMode = RIGHT_CANCEL_MODE;
						btnRight.setText("取消");
						newsStoreAdapter.setShowDeleteButton(true);
						newsStoreAdapter.notifyDataSetChanged();
						break;
					case RIGHT_DELETE_MODE:
						deleteItemNotice();
						break;
					case RIGHT_CANCEL_MODE:
						rightButtonMode = RIGHT_EDIT_MODE;
						btnRight.setText("编辑");
						newsStoreAdapter.setShowDeleteButton(false);
						newsStoreAdapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			}
		});
		rlreload = (RelativeLayout) findViewById(R.id.rlreload);
		rlloading = (RelativeLayout) findViewById(R.id.rlloading);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);
		storedNewsList = mPullRefreshListView.getRefreshableView();
		// Footer state 2 is the "tap to load more" look; the callback changes it to 1 while a
		// request runs and to 4 when every item is loaded.
		loadingFooter = ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
		rlreload.setOnClickListener(new View.OnClickListener() {// 重新加载点击方法
					@Override
					public void onClick(View v) {
						rlloading.setVisibility(View.VISIBLE);// 显示loading框
						onRefreshData();
					}
				});
		// Before each pull, updates the header's last-updated label from the stored refresh time.
		// It returns false so the pull gesture itself is still handled.
		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String oldRefreshTime = UtilTools.getStringSharedPreferences(aContext,
						CommonData.SPREFRESHTIME + store, CommonData.SPREFRESHTIME + store,
						"从未刷新");
				mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateHelper.cntTimeDifference(oldRefreshTime, "前"));
				return false;
			}
		});
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				onRefreshData();
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Skips the call while a page is loading or when the server reported no more
				// items.
				if (!isLoadingMore && hasMore) onLoadMore();
			}
		});
		loadingFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the footer skips the hasMore check; onLoadMore still returns early
				// during a refresh.
				onLoadMore();
			}
		});
	}

	/**
	 * 删除确认对话框的对应方法
	 * 
	 * @param position
	 *            要删除的对应条目的相对位置位置
	 */
	private void deleteItemNotice(final int position) {
		// position is a newsList index, not a list row. The saved string has a comma at each end,
		// so ",id," is replaced by ",": removing 7 from ",3,7,9," gives ",3,9,". Removing the last
		// id leaves ",", which is stored as null.
		ViewTools.showConfirm(aContext, "提示信息", "确定要删除此收藏吗？", "确定", "取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						progressDialog = ViewTools
								.showLoading(aContext, null, "正在删除中...");
						if (newsList.size() > 0) {
							try {
								final NNewsBean bean = (NNewsBean) newsList.get(position);
								String ids = UtilTools.getStringSharedPreferences(aContext,
										CommonData.SPNEWSSTORE, CommonData.SP_IDS, null);
								String idDel = bean.getId().toString();
								if (ids != null) {
									ids = ids.replace("," + idDel + ",", ",");
								}
								if (ids.equals(",")) {
									ids = null;
								}
								UtilTools.setStringSharedPreferences(aContext,
										CommonData.SPNEWSSTORE, CommonData.SP_IDS, ids);
								newsList.remove(position);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						progressDialog.dismiss();
						newsStoreAdapter.notifyDataSetChanged();
						// Reloads from the server with the reduced id string, so the list matches
						// the stored ids.
						onRefreshData();
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * 从SharedPreferences中取出收藏的新闻id（去掉首尾的逗号）
	 */
	public String getSendedIdsFromSP() {
		String ids = null;
		SharedPreferences sp = aContext.getSharedPreferences(CommonData.SPNEWSSTORE,
				Activity.MODE_PRIVATE);
		ids = sp.getString(CommonData.SP_IDS, null);
		if (ids != null) {
			// Removes the first and last character, the outer commas: ",3,7," becomes "3,7".
			ids = ids.substring(1, ids.length() - 1);
		} else {
			ViewTools.showShortToast(aContext, "没有任何收藏信息！");
		}
		return ids;
	}

	/**
	 * 刷新数据
	 */
	public void onRefreshData() {
		// A refresh always asks for page 1 and replaces the list, whatever was loaded before.
		showPic = NetTools.checkOutShowPic(aContext);
		isClear = true;
		pageIndex = 1;
		storedNewsIds = getSendedIdsFromSP();
		if (storedNewsIds != null) {
			JSONObject params = new JSONObject();
			try {
				params.put("ids", storedNewsIds);
				params.put("pageindex", pageIndex);
				params.put("pagesize", 8);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// While this is set, onLoadMore does nothing, so an appended page cannot mix with a
			// reply that clears the list.
			isRefreshing = true;
			new GetStoredNewsList().execute(params);
		} else {
			// Nothing to ask for: end the loading view and the pull as a reply would.
			mPullRefreshListView.onRefreshComplete();
			rlloading.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载更多数据
	 */
	public void onLoadMore() {
		if (isRefreshing) {
			return;
		}
		showPic = NetTools.checkOutShowPic(aContext);
		isClear = false;
		storedNewsIds = getSendedIdsFromSP();
		if (storedNewsIds != null) {
			JSONObject params = new JSONObject();
			try {
				// The page number is raised before the request is sent; the callback lowers it
				// again if the reply is null or cannot be read.
				pageIndex++;
				params.put("ids", storedNewsIds);
				params.put("pageindex", pageIndex);
				params.put("pagesize", 8);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			isLoadingMore = true;
			new GetStoredNewsList().execute(params);
		}
	}

	/**
	 * 以多选的方式删除数据
	 */
	private void deleteItemNotice() {
		// For each checked index, the bean's id is removed from the stored string, one id at a
		// time, and the bean is collected. Each unchecked row adds a false entry, so the new
		// deleteList has one entry per row that stays. The loop reads newsList with deleteList's
		// indexes, so the two lists must be the same length.
		ViewTools.showConfirm(aContext, "提示信息", "确定要删除所选收藏吗？", "确定", "取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						progressDialog = ViewTools
								.showLoading(aContext, null, "正在删除中...");
						List<Boolean> tempDeleteList = new ArrayList<Boolean>();
						List<BaseBean> tempDelNewsList = new ArrayList<BaseBean>();
						if (newsList.size() > 0) {
							try {
								for (int i = 0; i < deleteList.size(); i++) {
									NNewsBean bean = (NNewsBean) newsList.get(i);
									if (deleteList.get(i)) {
										String ids = UtilTools.getStringSharedPreferences(aContext,
												CommonData.SPNEWSSTORE, CommonData.SP_IDS, null);
										String idDel = bean.getId().toString();
										if (ids != null) {
											ids = ids.replace("," + idDel + ",", ",");
										}
										if (ids.equals(",")) {
											ids = null;
										}
										UtilTools.setStringSharedPreferences(aContext,
												CommonData.SPNEWSSTORE, CommonData.SP_IDS, ids);
										tempDelNewsList.add(bean);
									} else {
										tempDeleteList.add(false);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Beans are removed by id, not by index, because each removal moves the
						// later indexes down.
						for (int i = 0; i < tempDelNewsList.size(); i++) {
							int delId = ((NNewsBean) tempDelNewsList.get(i)).getId();
							for (int j = 0; j < newsList.size(); j++) {
								int id = ((NNewsBean) newsList.get(j)).getId();
								if (id == delId) {
									newsList.remove(j);
									break;
								}
							}
						}
						deleteList.clear();
						deleteList.addAll(tempDeleteList);
						progressDialog.dismiss();
						newsStoreAdapter.notifyDataSetInvalidated();
						newsStoreAdapter.notifyDataSetChanged();
						// The checkboxes stay visible but nothing is checked, so the button shows
						// cancel rather than delete.
						rightButtonMode = RIGHT_CANCEL_MODE;
						btnRight.setText("取消");
						// Refresh replaces the local list with the server's list for the remaining
						// ids.
						onRefreshData();
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * 获取收藏新闻的资讯列表
	 */
	private class GetStoredNewsList extends GetNewsListService {

		/**
		 * The listener's begin and end callbacks run around each request and share the activity's
		 * fields.
		 */
		public GetStoredNewsList() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {

				@Override
				public void onRequestServerBegin() {
					rlreload.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 1, loadingFooter);// 点击加载更多效果
				}

				@Override
				public void onRequestServerEnd(Object result) {
					// Both flags are cleared before the reply is parsed, so a bad reply cannot
					// block later loads.
					isLoadingMore = false;
					isRefreshing = false;
					mPullRefreshListView.onRefreshComplete();// 下拉刷新完成
					rlloading.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 2, loadingFooter);// 还原点击加载更多
					try {
						if (result != null) {
							JSONObject jsonObject = (JSONObject) result;
							if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
								if (isClear) {
									newsList.clear();
								}
								// The refresh time is saved only when the list was empty before
								// the add, which is the case after a refresh or the first load;
								// appended pages do not change it.
								if (newsList.size() == 0) {
									newsList.addAll(UtilTools
											.getListFromJSONArray(jsonObject.getJSONArray("list"),
													new NNewsBean(), NNewsBean.class));
									UtilTools.setStringSharedPreferences(aContext,
											CommonData.SPREFRESHTIME + store, CommonData.SPREFRESHTIME
													+ store, DateHelper.getNow());
								} else {
									newsList.addAll(UtilTools
											.getListFromJSONArray(jsonObject.getJSONArray("list"),
													new NNewsBean(), NNewsBean.class));
								}
								newsStoreAdapter.notifyDataSetChanged();
								// deleteList is rebuilt with all false entries to match the new
								// size, so any checked rows are unchecked after each reload.
								deleteList.clear();
								for (int i = 0; i < newsList.size(); i++) {
									deleteList.add(false);
								}

								// For example, allcount 20 with 16 loaded keeps paging on; with 20
								// loaded, the footer shows that everything is loaded.
								if (jsonObject.getInt("allcount") > newsList.size()) { // 如果取到的数据总数大于已有数据
									hasMore = true;
									ViewTools.getMoreFooterView(aContext, 2, loadingFooter);// 点击加载更多
								} else {
									hasMore = false;
									ViewTools.getMoreFooterView(aContext, 4, loadingFooter);// 加载全部
								}
							} else if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
								ViewTools.showShortToast(aContext, jsonObject.getString("message"));
								hasMore = false;
								ViewTools.getMoreFooterView(aContext, 4, loadingFooter);// 加载全部
							}
						} else {
							// With no reply, the page increase is undone: if page 3 fails,
							// pageIndex goes back to 2, and the next load-more asks for page 3
							// again.
							if (pageIndex > 1) {
								pageIndex--;
							}
						}
					} catch (Exception e) {
						// A parse failure undoes the page increase in the same way.
						if (pageIndex > 1) {
							pageIndex--;
						}
						e.printStackTrace();
					}
				}
			});
		}
	}
}
