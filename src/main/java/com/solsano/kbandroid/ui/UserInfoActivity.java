/*
 * Shows the logged-in user's profile and lets the user edit and save it, log out, or sign in once
 * a day for points. Every read and write goes through the shared user bean from BaseApplication.
 * Read-only TextViews and EditTexts share the screen, and switchVisibleView swaps between them
 * while tracking the current mode in curMode. In edit mode, the title bar's edit button calls
 * saveData. saveData validates the fields, sends an UpdateUserInfoRequest, and returns to view
 * mode only when the server replies with success.
 */
package com.solsano.kbandroid.ui;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.LoginUserBean;
import com.solsano.kbandroid.request.UpdateUserInfoRequest;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.PointUtil;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;

import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {
	private Button btnUsercenterEdit, btnLogout, btnLeft, btnGetPea;
	private TextView tvUserName, tvNickName, tvPhoneNum, tvBirthday, tvSex,
			tvAddress, tvEmail, tvKbPea;
	private EditText etNickName, etPhoneNum, etBirthday, etAddress, etEmail;
	private RadioGroup rgSex;
	private ProgressDialog progressDialog;

	/**
	 * Values for curMode, which decides whether the title bar button enters edit mode or saves.
	 */
	private final int MODE_DISABLE_EDIT = 0, MODE_EDIT = 1;
	int curMode = MODE_DISABLE_EDIT;
	private DatePickerDialog datePickerDialog;

	/**
	 * Stops a second sign-in request while one is pending. The click handler sets it, and mHandler
	 * clears it on any reply message.
	 */
	private boolean isGetPeaing = false;
	/**
	 * Created at the end of initView. The sign-in click handler reads it only when clicked, so it
	 * is set by then.
	 */
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);

		// initView must run before bindDataToView, because bindDataToView writes to the TextViews
		// that initView looks up.
		initTitleBar();
		initView();
		bindDataToView();

		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewTools.showConfirm(aContext, "提示", "您确定退出登录吗？", "确定", "取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// On confirm, the stored user info is cleared and the global bean
								// is replaced with an empty one, so the login data is gone both
								// from storage and from memory before the screen closes.
								UtilTools.clearSharedPreferences(aContext,
										CommonData.SP_USERINFO);
								// 重置一个用户实体
								{
									BaseApplication
											.setLoginUserBean(new LoginUserBean());
								}
								aContext.finish();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
			}
		});

	}

	private void initTitleBar() {
		findViewById(R.id.rlTitleContent).setBackgroundResource(
				R.drawable.topcontent_bg_usercenter);

		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnUsercenterEdit = (Button) findViewById(R.id.btnUsercenterEdit);
		btnUsercenterEdit.setVisibility(View.VISIBLE);
		btnUsercenterEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button both enters edit mode and saves. A save leaves curMode at
				// MODE_EDIT until the server reports success, so a failed save keeps the form
				// open.
				if (curMode == MODE_DISABLE_EDIT) {
					switchVisibleView(MODE_EDIT);
				} else if (curMode == MODE_EDIT) {
					saveData();
				}
			}
		});
	}

	private void switchTitlebarText(int mode) {
		if (mode == MODE_EDIT) {
			btnUsercenterEdit.setText("保存");
		} else if (mode == MODE_DISABLE_EDIT) {
			btnUsercenterEdit.setText("编辑");
		}
	}

	/**
	 * Each branch rebinds its widgets from the global bean before showing them. Edits that were
	 * not saved are therefore dropped when leaving edit mode. tvUserName and tvKbPea stay visible
	 * in both modes because they have no editor.
	 */
	private void switchVisibleView(int mode) {
		switchTitlebarText(mode);

		if (mode == MODE_EDIT) {
			curMode = MODE_EDIT;
			bindDataToEdit();
			tvNickName.setVisibility(View.GONE);
			tvPhoneNum.setVisibility(View.GONE);
			tvBirthday.setVisibility(View.GONE);
			tvSex.setVisibility(View.GONE);
			tvAddress.setVisibility(View.GONE);
			tvEmail.setVisibility(View.GONE);

			etNickName.setVisibility(View.VISIBLE);
			etPhoneNum.setVisibility(View.VISIBLE);
			etBirthday.setVisibility(View.VISIBLE);
			etAddress.setVisibility(View.VISIBLE);
			etEmail.setVisibility(View.VISIBLE);

			rgSex.setVisibility(View.VISIBLE);
		} else if (mode == MODE_DISABLE_EDIT) {
			curMode = MODE_DISABLE_EDIT;
			bindDataToView();
			tvNickName.setVisibility(View.VISIBLE);
			tvPhoneNum.setVisibility(View.VISIBLE);
			tvBirthday.setVisibility(View.VISIBLE);
			tvSex.setVisibility(View.VISIBLE);
			tvAddress.setVisibility(View.VISIBLE);
			tvEmail.setVisibility(View.VISIBLE);

			etNickName.setVisibility(View.GONE);
			etPhoneNum.setVisibility(View.GONE);
			etBirthday.setVisibility(View.GONE);
			etAddress.setVisibility(View.GONE);
			etEmail.setVisibility(View.GONE);

			rgSex.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		tvKbPea = (TextView) findViewById(R.id.tvKbPea);
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvPhoneNum = (TextView) findViewById(R.id.tvPhoneNum);
		tvBirthday = (TextView) findViewById(R.id.tvBirthday);
		tvSex = (TextView) findViewById(R.id.tvSex);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvEmail = (TextView) findViewById(R.id.tvEmail);

		etNickName = (EditText) findViewById(R.id.etNickName);
		etPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
		etBirthday = (EditText) findViewById(R.id.etBirthday);
		etAddress = (EditText) findViewById(R.id.etAddress);
		etEmail = (EditText) findViewById(R.id.etEmail);

		rgSex = (RadioGroup) findViewById(R.id.rgSex);
		btnLogout = (Button) findViewById(R.id.btnLogout);

		// Opens the date picker when the finger lifts. Returning false leaves the EditText's
		// normal touch handling in place.
		etBirthday.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					showDatePickerDialog(etBirthday.getText().toString());
					break;
				}
				return false;
			}
		});
		
		
		btnGetPea = (Button) findViewById(R.id.btnGetPea);
		btnGetPea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isGetPeaing){
					isGetPeaing = true;
					PointUtil.SignToGetPoint(aContext, mHandler);
				}
			}
		});
		
		tvKbPea.setText(BaseApplication.getLoginUserBean().getPoint().toString());
		// msg.arg1 of 1 puts msg.obj into the points label, and 2 shows the already-signed-in
		// toast. Any other value only clears the busy flag.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				isGetPeaing = false;
				switch (msg.arg1) {
				case 1:
					tvKbPea.setText(msg.obj.toString());
					break;
				case 2:
					ViewTools.showShortToast(aContext, "您今天已经签到了哦");
					break;
				default:
					break;
				}
			}
		};
	}

	// 日期选择界面
	private void showDatePickerDialog(String date) {
		// An empty date starts the picker at 1990-1-1. A value like "1995-3-7" is split into 1995,
		// 3 and 7. A value that does not split into exactly three numeric parts, such as
		// "1995/3/7", returns without showing a dialog.
		int mYear = 1990, mMonth = 1, mDay = 1;
		if (date != null && !date.equals("")) {
			String[] ds = date.split("-");
			if (ds == null || ds.length != 3)
				return;
			try {
				mYear = Integer.parseInt(ds[0]);
				mMonth = Integer.parseInt(ds[1]);
				mDay = Integer.parseInt(ds[2]);
			} catch (NumberFormatException e) {
				return;
			}
		}

		// A new dialog is only created when none is on screen, which keeps repeated touches from
		// stacking pickers.
		if (datePickerDialog == null || !datePickerDialog.isShowing()) {
			datePickerDialog = new DatePickerDialog(aContext,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int mYear,
								int monthOfYear, int dayOfMonth) {
							// The picker's months are zero-based, so month 3 is passed in as 2 and
							// comes back as 2, then +1 writes "1995-3-7" again. Months and days
							// are written without zero padding.
							etBirthday
									.setText(new StringBuilder()
											.append(mYear).append("-")
											.append((monthOfYear + 1))
											.append("-").append(dayOfMonth));
						}
					}, mYear, mMonth - 1, mDay);
			datePickerDialog.show();
		}
	}

	private void bindDataToView() {
		tvNickName.setText(BaseApplication.getLoginUserBean().getNickname());
		tvUserName.setText(BaseApplication.getLoginUserBean().getUsername());
		tvPhoneNum.setText(BaseApplication.getLoginUserBean().getPhonenum());
		tvBirthday.setText(BaseApplication.getLoginUserBean().getBirthday());
		tvAddress.setText(BaseApplication.getLoginUserBean().getAddress());
		tvEmail.setText(BaseApplication.getLoginUserBean().getEmail());
		// A sex of 0 shows female. Null or any other value shows male.
		if (BaseApplication.getLoginUserBean().getSex() != null
				&& BaseApplication.getLoginUserBean().getSex() == 0) {
			tvSex.setText("女");
		} else
			tvSex.setText("男");
	}

	private void bindDataToEdit() {
		etNickName.setText(BaseApplication.getLoginUserBean().getNickname());
		etPhoneNum.setText(BaseApplication.getLoginUserBean().getPhonenum());
		etBirthday.setText(BaseApplication.getLoginUserBean().getBirthday());
		etAddress.setText(BaseApplication.getLoginUserBean().getAddress());
		etEmail.setText(BaseApplication.getLoginUserBean().getEmail());
		// This uses the same rule as bindDataToView: only 0 checks the female button, and null or
		// anything else checks male.
		if (BaseApplication.getLoginUserBean().getSex() != null
				&& BaseApplication.getLoginUserBean().getSex() == 0) {
			rgSex.check(R.id.rbFemale);
		} else
			rgSex.check(R.id.rbMale);
	}

	private void saveData() {
		boolean validate = validate();
		try {
			if (validate) {
				LoginUserBean userBean = UtilTools
						.getLocationBean(new LoginUserBean());

				// The id, username and password cannot be edited here, so they are copied from the
				// current global bean so the request still carries them.
				userBean.setUserid(BaseApplication.getLoginUserBean()
						.getUserid());
				userBean.setUsername(BaseApplication.getLoginUserBean()
						.getUsername());
				userBean.setPassword(BaseApplication.getLoginUserBean()
						.getPassword());

				userBean.setBirthday(etBirthday.getText().toString());
				userBean.setEmail(etEmail.getText().toString());
				userBean.setPhonenum(etPhoneNum.getText().toString());
				userBean.setNickname(etNickName.getText().toString());
				userBean.setAddress(etAddress.getText().toString());
				// The mapping is the reverse of the bind methods: male is stored as 1, and
				// anything else is stored as 0.
				if (rgSex.getCheckedRadioButtonId() == R.id.rbMale)
					userBean.setSex(1);
				else
					userBean.setSex(0);

				final LoginUserBean bean = userBean;
				UpdateUserInfoRequest request = new UpdateUserInfoRequest(
						aContext, new BaseRequestAsyncTask.RequestServerListener() {
							@Override
							public void onRequestServerEnd(Object result) {
								// The dialog dismissed here is the one created in
								// onRequestServerBegin, so the begin callback must run before this
								// one.
								progressDialog.dismiss();
								JSONObject jsonResult = (JSONObject) result;
								try {
									if (jsonResult != null
											&& "1".equals(jsonResult
													.getString("result"))) {
										ViewTools.showShortToast(aContext,
												"保存成功");
										// 保留本地已有的积分
										jsonResult.put("point",BaseApplication.getLoginUserBean()
												.getPoint());
										// 重新设置用户实体
										{
											UtilTools
													.setLoginUserBean(jsonResult);
											UtilTools
													.setSPFromLoginUserBean(
															aContext, bean);
										}
										// Back in view mode, bindDataToView shows the values that
										// were just stored.
										switchVisibleView(MODE_DISABLE_EDIT);
									} else if (jsonResult != null
											&& "2".equals(jsonResult
													.getString("result"))) {
										ViewTools.showShortToast(aContext,
												jsonResult.getString("message"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onRequestServerBegin() {
								progressDialog = ViewTools.showLoading(
										aContext, "提交数据中...");
							}
						});
				// The request runs asynchronously. Results other than "1" or "2" change nothing
				// and leave edit mode open.
				request.execute(userBean.getJsonObject());
			}
		} catch (Exception e) {
			e.printStackTrace();
			ViewTools.showShortToast(aContext, "网络错误");
		}
	}

	public boolean validate() {
		boolean valid = true;
		// An empty email is accepted. Only a non-empty value has to pass UtilTools.isEmail.
		if (!"".equals(etEmail.getText().toString())
				&& !UtilTools.isEmail(etEmail.getText().toString())) {
			ViewTools.showShortToast(aContext, "邮箱地址格式不正确");
			valid = false;
		}

		return valid;
	}

	/**
	 * 判断控件内容是否为空
	 */
	private boolean validateDataIsNull(EditText editText, String name) {
		boolean isNull = false;
		// Returns true when the field is empty. It also shows a toast naming the field and moves
		// focus to it so the user can fill it in.
		if (UtilTools.isNullOrEmpty(editText.getText().toString())) {
			ViewTools.showShortToast(aContext, name + "不能为空");
			editText.requestFocus();
			isNull = true;
		}
		return isNull;
	}
}
