/*
 * Loads a list of news items with type id 11 from the server into a Gallery, and offers a sign-in
 * control that updates the point total. onCreate calls initView, which finds the views, creates
 * mHandler and, through initData, the image options. It then wires the listeners and starts the
 * first load through onRefreshData. GetFuliList's callback parses the reply, stores the beans in
 * qaInfolist and binds a new FuliAdapter to the Gallery. isGetPeaing blocks repeated sign-in
 * requests until mHandler receives a reply.
 */
package com.solsano.kbandroid.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseFragmentActivity;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.NNewsBean;
import com.solsano.kbandroid.request.GetNewsListService;
import com.solsano.own.common.JumpTools;
import com.solsano.own.common.PointUtil;
import com.solsano.own.tools.NetTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KBFuliActivity extends BaseFragmentActivity {
	private TextView tvCenterTitle, tvDouTotal;
	private Button btnLeft;
	private RelativeLayout rlloading, rlreload, rlKBDou;
	private Gallery glFuli;
	private FuliAdapter fuliAdapter;
	/**
	 * Replaced on each successful load together with a new adapter over the same list, so a
	 * Gallery position always indexes the list that is on screen.
	 */
	private List<BaseBean> qaInfolist;

	/**
	 * Starts true and is re-read from NetTools at each refresh; getView checks it for every row it
	 * binds.
	 */
	private boolean showPic = true;
	private ImageView ivDouCommit;
	private Handler mHandler;
	/**
	 * Set when the sign-in image is tapped and cleared only in mHandler.handleMessage, so the
	 * image stays inert until a message arrives.
	 */
	private boolean isGetPeaing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// 关闭按钮响应
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				aContext.finish();
			}
		});

		// 签到领取快报豆，防止重复提交
		ivDouCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isGetPeaing) {
					isGetPeaing = true;
					PointUtil.SignToGetPoint(aContext, mHandler);
				}
			}
		});

		// 重新加载数据
		rlreload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefreshData();
			}
		});

		glFuli.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item ids are positions over qaInfolist, so position maps straight
				// to a list index. The cast holds because the list is built as NNewsBean objects.
				JumpTools.JumpToShowView(aContext, (NNewsBean) qaInfolist.get(position));

			}
		});

		// Runs after every listener is attached, so taps during the first load are already
		// handled.
		onRefreshData();
	}

	DisplayImageOptions optionslist;

	@Override
	protected void initData() {
		// The stub, empty-URI and failure cases all show the same placeholder. RGB_565 stores 2
		// bytes per pixel instead of the 4 of ARGB_8888.
		optionslist = new DisplayImageOptions.Builder().showStubImage(R.drawable.load_big_image).showImageForEmptyUri(R.drawable.load_big_image)
				.showImageOnFail(R.drawable.load_big_image).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	/**
	 * 请求网络连接 获取数据列表
	 */
	public void onRefreshData() {
		// Rows that are already drawn keep their images until the new adapter rebinds them.
		showPic = NetTools.checkOutShowPic(aContext);
		JSONObject params = new JSONObject();
		try {
			params.put("newstypeid", 11);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetFuliList().execute(params);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_fuli);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		tvDouTotal = (TextView) findViewById(R.id.tvDouTotal);
		rlKBDou = (RelativeLayout) findViewById(R.id.rlKBDou);
		rlKBDou.setVisibility(View.VISIBLE);
		tvCenterTitle = (TextView) findViewById(R.id.tvCenterTitle);
		tvCenterTitle.setText("快报福利");
		rlreload = (RelativeLayout) findViewById(R.id.rlreload);
		rlloading = (RelativeLayout) findViewById(R.id.rlloading);
		glFuli = (Gallery) findViewById(R.id.glFuli);
		ivDouCommit = (ImageView) findViewById(R.id.ivDouCommit);
		// The stored point total is shown only for a logged-in user; otherwise the text keeps its
		// layout value.
		if (UtilTools.isLogin()) {
			tvDouTotal.setText(BaseApplication.getLoginUserBean().getPoint().toString());
		}
		// Built on the UI thread in onCreate, so handleMessage runs there and may touch views. The
		// flag is cleared first, whatever arg1 holds. 1 carries the new total in obj, 2 means the
		// user already signed in today, and any other value just re-enables the control.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				isGetPeaing = false;
				switch (msg.arg1) {
				case 1:
					tvDouTotal.setText(msg.obj.toString());
					break;

				case 2:
					ViewTools.showShortToast(aContext, "您今天已经签到了哦");
					break;
				default:
					break;
				}
			};
		};
		// Runs last so optionslist exists before any adapter row is bound.
		initData();
	}

	/**
	 * 福利列表的适配器
	 */
	public class FuliAdapter extends BaseAdapter {
		private Context context;

		private List<BaseBean> list;

		public FuliAdapter(Context context, List<BaseBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list yields zero rows instead of an exception.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_fuli_big, null, false);

				holder.ivFuliPic = (ImageView) convertView.findViewById(R.id.ivQAClassPic);

				holder.tvFuliTitle = (TextView) convertView.findViewById(R.id.tvQAclassName);
				holder.tvFuliNum = (TextView) convertView.findViewById(R.id.tvQAclassNum);

				holder.rlLayout = (RelativeLayout) convertView.findViewById(R.id.rlLayout);

				// Computed only for newly inflated rows, since recycled views keep their params.
				// Example: with a 1080x1920 screen and dip2px(100) = 300, width is 1080-300 = 780
				// and height is (1920-600)*0.75 = 990.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(aContext.getWindowManager().getDefaultDisplay().getWidth()
						- UtilTools.dip2px(aContext, 100), (int) ((aContext.getWindowManager().getDefaultDisplay().getHeight() - UtilTools.dip2px(
						aContext, 200)) * (3d / 4)));

				RelativeLayout.LayoutParams lptext = new RelativeLayout.LayoutParams(aContext.getWindowManager().getDefaultDisplay().getWidth()
						- UtilTools.dip2px(aContext, 100), RelativeLayout.LayoutParams.WRAP_CONTENT);

				holder.ivFuliPic.setLayoutParams(lp);

				holder.tvFuliNum.setLayoutParams(lptext);
				holder.tvFuliTitle.setLayoutParams(lptext);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// With an empty list no bean is bound, and the inflated row is returned as it is.
			if (list != null && list.size() > 0) {
				NNewsBean bean = (NNewsBean) list.get(position);

				holder.tvFuliTitle.setText(bean.getNewstitle());
				if (bean.getNewsfrom() != null) {
					holder.tvFuliNum.setText(bean.getNewsfrom());
				} else {
					holder.tvFuliNum.setText("");
				}

				if (showPic) {
					imageLoader.displayImage(bean.getListpicurl(), holder.ivFuliPic, optionslist);
				} else {
					imageLoader.displayImage("", holder.ivFuliPic, optionslist);
				}

			}
			return convertView;
		}

		private class ViewHolder {
			ImageView ivFuliPic;
			TextView tvFuliTitle;
			TextView tvFuliNum;

			RelativeLayout rlLayout;
		}

	}

	/**
	 * 获取福利列表
	 */
	private class GetFuliList extends GetNewsListService {
		/**
		 * Only wires the callbacks. onRefreshData starts the request by passing the params to
		 * execute.
		 */
		public GetFuliList() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {
				@Override
				public void onRequestServerBegin() {
					// Hides the reload panel while a request is in flight, so it cannot be tapped
					// twice.
					rlreload.setVisibility(View.GONE);
				}

				@Override
				public void onRequestServerEnd(Object result) {
					// The loading overlay is hidden on every outcome, including null results and
					// exceptions.
					rlloading.setVisibility(View.GONE);
					try {
						if (result != null) {
							JSONObject jsonObject = (JSONObject) result;
							// Only result "1" replaces the list. Any other code leaves the
							// previous adapter and its items on screen.
							if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
								qaInfolist = UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new NNewsBean(), NNewsBean.class);

								fuliAdapter = new FuliAdapter(aContext, qaInfolist);

								glFuli.setAdapter(fuliAdapter);
							}
							if (jsonObject != null) {
								// For result "2", the server's message is shown as a toast. A
								// missing "result" or "message" key throws JSONException, which
								// the catch below handles.
								if ("2".equals(jsonObject.getString("result"))) {

									ViewTools.showShortToast(aContext, jsonObject.getString("message"));
								}

							}
						} else {
							// A null result shows the reload panel, whose click calls
							// onRefreshData again.
							rlreload.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						// Any parse or cast failure shows both the reload panel and a toast.
						rlreload.setVisibility(View.VISIBLE);
						ViewTools.showShortToast(aContext, "获取数据失败");
						e.printStackTrace();
					}
				}
			});
		}
	}
}
