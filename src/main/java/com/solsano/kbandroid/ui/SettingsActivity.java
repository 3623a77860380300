/*
 * Shows eleven setting rows built from the parallel TITLES and ICONS arrays and acts on a tapped
 * row by its position: it opens another screen, flips a stored switch, chooses the font size,
 * clears the image caches or checks for an update. The push, picture and font values live in the
 * CommonData.SPSETTINGNAME preferences and are read again each time a row is drawn. So after a
 * change, and in onResume, notifyDataSetChanged is enough to bring the rows up to date.
 */
package com.solsano.kbandroid.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.CommonStaticData;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.update.UpdateManager;

/**
 * 设置
 */
public class SettingsActivity extends BaseActivity {

	/** 设置项，顺序与onItemClick中的位置一致 */
	private static final String[] TITLES = { "个人中心", "我的收藏", "通知历史", "字体大小", "推送通知", "清除缓存",
			"检查更新", "新手引导", "意见反馈", "关于我们", "显示图片" };
	/**
	 * Indexed by row position in getView, so it needs one icon per title, in the same order.
	 */
	private static final int[] ICONS = { R.drawable.settings_btn_usercenter, R.drawable.settings_btn_store,
			R.drawable.settings_btn_feedshistory, R.drawable.settings_btn_typeface,
			R.drawable.settings_view_bar_dingyue, R.drawable.settings_btn_clear, R.drawable.settings_btn_update,
			R.drawable.settings_view_bar_yuedu, R.drawable.settings_btn_feedback, R.drawable.settings_btn_about,
			R.drawable.settings_view_bar_yuedu };
	/** 字号名称，依次对应CommonStaticData.fontSizes */
	private static final String[] FONT_NAMES = { "小", "中", "大" };
	/** 推送通知开关所在的位置 */
	private static final int FEEDS_POSITION = 4;
	/** 显示图片开关所在的位置（NetTools.checkOutShowPic读取） */
	private static final int PIC_POSITION = 10;

	private ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		initView();
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		View btnLeft = findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvCenterTitle = (TextView) findViewById(R.id.tvCenterTitle);
		tvCenterTitle.setVisibility(View.VISIBLE);
		tvCenterTitle.setText("设置");

		// The base ArrayAdapter puts each title into tvSetting; the override adds the icon, the
		// description and the switch state.
		adapter = new ArrayAdapter<String>(aContext, R.layout.item_settings, R.id.tvSetting, TITLES) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				((ImageView) view.findViewById(R.id.ivTitleLeft)).setImageResource(ICONS[position]);
				((TextView) view.findViewById(R.id.tvSettingDescription)).setText(getDescription(position));
				CheckBox cbSwitch = (CheckBox) view.findViewById(R.id.cbSwitch);
				// Only the push and picture rows show their checkbox; the other rows get a checked
				// value too, but it stays hidden.
				cbSwitch.setVisibility(position == FEEDS_POSITION || position == PIC_POSITION ? View.VISIBLE : View.GONE);
				cbSwitch.setChecked(position == PIC_POSITION ? isShowPicOn() : isFeedsOn());
				return view;
			}
		};
		ListView lvSettings = (ListView) findViewById(R.id.lvSettings);
		lvSettings.setAdapter(adapter);
		lvSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					// Login state is read at tap time: a logged-in user goes to the user info
					// screen, others go to login.
					startActivity(new Intent(aContext, UtilTools.isLogin() ? UserInfoActivity.class : LoginActivity.class));
					break;
				case 1:
					startActivity(new Intent(aContext, UserStoreActivity.class));
					break;
				case 2:
					startActivity(new Intent(aContext, NotifyListActivity.class));
					break;
				case 3:
					chooseFontSize();
					break;
				case FEEDS_POSITION:
					// Flips the stored push switch, then redraws so the checkbox shows the new
					// value.
					UtilTools.switchForFeeds(aContext, !isFeedsOn());
					adapter.notifyDataSetChanged();
					break;
				case 5:
					// Empties both the memory and the disc caches of the image loader.
					imageLoader.clearMemoryCache();
					imageLoader.clearDiscCache();
					ViewTools.showShortToast(aContext, "缓存已清除");
					break;
				case 6:
					// Only the no-update answer is handled here, with a toast.
					UpdateManager.update(new UpdateManager.UpdateListener() {
						@Override
						public void onIsHasUpdate(boolean isHasUpdate) {
							if (!isHasUpdate) {
								ViewTools.showShortToast(aContext, "当前已是最新版本");
							}
						}
					});
					break;
				case 7:
					startActivity(new Intent(aContext, AppGuideActivity.class).putExtra("fromsetting", true));
					break;
				case 8:
					startActivity(new Intent(aContext, FeedBackActivity.class));
					break;
				case 9:
					startActivity(new Intent(aContext, AboutActivity.class));
					break;
				case PIC_POSITION:
					// Stores the inverse of the current value; as the value defaults to true, the
					// first tap stores false.
					getSharedPreferences(CommonData.SPSETTINGNAME, MODE_PRIVATE).edit()
							.putBoolean(CommonData.SPSHOWPIC, !isShowPicOn()).commit();
					adapter.notifyDataSetChanged();
					break;
				}
			}
		});
	}

	/** 从登录、个人中心返回后刷新登录状态 */
	@Override
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}

	private String getDescription(int position) {
		if (position == 0) {
			return UtilTools.isLogin() ? BaseApplication.getLoginUserBean().getUsername() : "未登录";
		}
		// Row 3 shows the current font name; rows other than 0 and 3 show nothing.
		return position == 3 ? FONT_NAMES[getFontIndex()] : "";
	}

	private boolean isFeedsOn() {
		// A switch that was never set counts as on.
		return UtilTools.getBooleanSharedPreferences(aContext, CommonData.SPSETTINGNAME, CommonData.SPFEEDSMODE, true);
	}

	private boolean isShowPicOn() {
		return UtilTools.getBooleanSharedPreferences(aContext, CommonData.SPSETTINGNAME, CommonData.SPSHOWPIC, true);
	}

	/** 当前字号在fontSizes中的位置，默认fontSizes[1]（与NewsDetailActivity相同） */
	private int getFontIndex() {
		// When no size is stored, the default 3 (fontSizes[1]) gives index 1, 中.
		int fontSize = UtilTools.getIntSharedPreferences(aContext, CommonData.SPSETTINGNAME, CommonData.SPFONTSIZE,
				CommonStaticData.fontSizes[1]);
		for (int i = 0; i < CommonStaticData.fontSizes.length; i++) {
			if (CommonStaticData.fontSizes[i] == fontSize) {
				return i;
			}
		}
		// A stored size missing from fontSizes, such as 5, also shows as 中.
		return 1;
	}

	/** 选择正文字号，保存字号值，NewsDetailActivity打开文章时读取 */
	private void chooseFontSize() {
		new AlertDialog.Builder(aContext).setTitle("字体大小")
				.setSingleChoiceItems(FONT_NAMES, getFontIndex(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getSharedPreferences(CommonData.SPSETTINGNAME, MODE_PRIVATE).edit()
								.putInt(CommonData.SPFONTSIZE, CommonStaticData.fontSizes[which]).commit();
						dialog.dismiss();
						// Redraws so row 3 shows the new size name.
						adapter.notifyDataSetChanged();
					}
				}).show();
	}
}
