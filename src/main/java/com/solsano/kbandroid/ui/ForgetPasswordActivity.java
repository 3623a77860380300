/*
 * Recovers a password in two input steps and then a result panel, all in one layout. pagerInfo
 * records which panel is shown, and switchToPager is the only place that changes it. The back and
 * next buttons route through toBack and toNext according to that value. The email step sends the
 * username and email through GetUserPasswordService, and getPasswordListener either shows the
 * outcome on the message panel or shows a toast.
 */
package com.solsano.kbandroid.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.request.GetUserPasswordService;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;

import org.json.JSONObject;

/***
 * 忘记密码界面
 *
 */
public class ForgetPasswordActivity extends BaseActivity{
	
	 /** 返回 */
	private Button btnLeft;
	/** 标题 */
	private TextView tvCenterTitle;
	/** 用户名 */
	private EditText etUserName;
	/** 邮箱 */
	private EditText etEmail;
	/** 密码信息 */
	private TextView tvMessage;
	/** 下一步 */
	private Button btnNext;
	/** 用户名布局 */
	private LinearLayout LlUserName;
	/** 邮箱信息 */
	private LinearLayout LlEmail;
	/** 密码信息界面 */
	private LinearLayout LlMessage;
	
	/** 当前信息界面 */
	private int pagerInfo = 0;//布局切换显示
	//用户名
	private static final int PAGER_USERNAME = 1;  
	//邮箱
	private static final int PAGER_EMAIL = 2;  
	//信息
	private static final int PAGER_MESSAGE = 3;  
	
	/**
	 * Created in onRequestServerBegin and dismissed in onRequestServerEnd, so the end callback
	 * depends on the begin callback having run first.
	 */
	ProgressDialog progressDialog;
	
	@Override
	protected void initData() {

	}

	/**
	 * Sets the content view itself, so onCreate does not call setContentView; each lookup below
	 * depends on that line running first.
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.activity_forgetpassword);
		btnLeft=(Button)findViewById(R.id.btnLeft);
		tvCenterTitle=(TextView)findViewById(R.id.tvCenterTitle);
		LlUserName=(LinearLayout)findViewById(R.id.LlUserName);
		LlEmail=(LinearLayout)findViewById(R.id.LlEmail);
		LlMessage=(LinearLayout)findViewById(R.id.LlMessage);
		etUserName=(EditText)findViewById(R.id.etUserName);
		etEmail=(EditText)findViewById(R.id.etEmail);
		tvMessage=(TextView)findViewById(R.id.tvMessage);
		btnNext=(Button)findViewById(R.id.btnNext);
		
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads pagerInfo at click time, so the back action follows whichever panel is
				// current.
				toBack(pagerInfo);
			}
		});
		tvCenterTitle.setVisibility(View.VISIBLE);
		tvCenterTitle.setText("密码找回");
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toNext(pagerInfo);
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
		// Starts on the username panel; until then pagerInfo is 0, which both toBack and toNext
		// ignore.
		switchToPager(PAGER_USERNAME);
	}

	/** 布局切换显示 
	 * @param pager 要切换的布局
	 */
	private void switchToPager(int pager){
		// Shows exactly one of the three panels and records it in pagerInfo. The next button is
		// hidden on the message panel, which ends the flow; an unknown value leaves the screen and
		// pagerInfo unchanged.
		switch (pager) {
		case PAGER_USERNAME:
			LlUserName.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.VISIBLE);
			LlEmail.setVisibility(View.GONE);
			LlMessage.setVisibility(View.GONE);
			pagerInfo=PAGER_USERNAME;
			break;
		case PAGER_EMAIL:
			LlEmail.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.VISIBLE);
			LlUserName.setVisibility(View.GONE);
			LlMessage.setVisibility(View.GONE);
			pagerInfo=PAGER_EMAIL;
			break;
		case PAGER_MESSAGE:
			LlMessage.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.GONE);
			LlUserName.setVisibility(View.GONE);
			LlEmail.setVisibility(View.GONE);
			pagerInfo=PAGER_MESSAGE;
			break;
		default:
			break;
		}
	}
	
	/** 返回按钮  
	 * @param curPager 当前布局
	 */
	private void toBack(int curPager){
		// From the email panel, back returns to the username panel and keeps the typed username.
		// From the first or last panel, back closes the activity.
		switch (curPager) {
		case PAGER_USERNAME:
			finish();
			break;
		case PAGER_EMAIL:
			switchToPager(PAGER_USERNAME);
			break;
		case PAGER_MESSAGE:
			finish();
			break;
		default:
			break;
		}
	}
	
	/** 下一步
	 * @param curPager 当前布局
	 */
	private void toNext(int curPager){
		// The message panel has no case here, and its next button is hidden anyway.
		switch (curPager) {
		case PAGER_USERNAME:
			if (validateUserName()) {
				switchToPager(PAGER_EMAIL);
			}
			break;
			
		case PAGER_EMAIL:
			if (validateEmail()) {
				try {
					JSONObject params = new JSONObject();
					params.put("username", etUserName.getText().toString());
					params.put("email", etEmail.getText().toString());
					// Both fields are read again at send time, so the username checked on the
					// first panel is the one submitted.
					new GetUserPasswordService(aContext, getPasswordListener).execute(params);
				} catch (Exception e) {
					e.printStackTrace();
					ViewTools.showShortToast(aContext, "网络错误");
				}
			}
			break;
		default:
			break;
		}
	}
	
	/*****验证用户名*****/
	public boolean validateUserName() {
		boolean isvalid = false;
		if (!validateDataIsNull(etUserName, "用户名")) {
			// Accepts usernames of 6 to 20 characters inclusive: 5 characters is rejected as too
			// short, 20 passes, and 21 is rejected as too long.
			if (etUserName.getText().toString().length() < 6) {
				ViewTools.showShortToast(aContext, "用户名至少需要6位");
				isvalid = false;
			} else if (etUserName.getText().toString().length() > 20) {
				ViewTools.showShortToast(aContext, "用户名最多20位");
				isvalid = false;
			} else {
				isvalid = true;
			}
		}
		return isvalid;
	}
	
	/*****验证邮箱*****/
	public boolean validateEmail() {
		boolean isvalid = false;
		if (!validateDataIsNull(etEmail, "电子邮箱")) {
			// Once validateDataIsNull has ruled out an empty field, the result depends on
			// UtilTools.isEmail alone.
			if (!"".equals(etEmail.getText().toString()) && !UtilTools.isEmail(etEmail.getText().toString())) {
				ViewTools.showShortToast(aContext, "邮箱地址格式不正确");
				isvalid = false;
			} else {
				isvalid = true;
			}
		}
		return isvalid;
	}
	
	/** 验证输入的信息是否为空
	 * @param editText 要验证的文本编辑框
	 * @param name 验证文本编辑框的名称
	 */
	private boolean validateDataIsNull(EditText editText, String name) {
		boolean isEmpty = false;
		// Returns true when the field is empty, the reverse of a validity flag, which is why
		// callers negate it. It also moves focus to the empty field so the user can type straight
		// away.
		if (UtilTools.isNullOrEmpty(editText.getText().toString())) {
			ViewTools.showShortToast(aContext, name + "不能为空");
			editText.requestFocus();
			isEmpty = true;
		}
		return isEmpty;
	}
	
	/*******获取密码********/
	BaseRequestAsyncTask.RequestServerListener getPasswordListener=new BaseRequestAsyncTask.RequestServerListener() {
		
		@Override
		public void onRequestServerEnd(Object result) {
			// Dismisses the dialog before parsing, so a malformed reply that throws still does not
			// leave the loading dialog on screen.
			progressDialog.dismiss();
			try {
				if (result!=null) {
					JSONObject jsonResult = (JSONObject)result;
					if (jsonResult!=null) {
						// On "1" the message panel shows a built notice naming the email the user
						// typed. On "2" it shows the server's message text. On "3" only a toast
						// appears and the email panel stays, so the user can correct and resend.
						if ("1".equals(jsonResult.getString("result"))) {
							String msg = "您的新密码已经发送到个人中心中填写的邮箱中("+etEmail.getText().toString() +")，请及时查收并修改密码。";
							switchToPager(PAGER_MESSAGE);
							tvMessage.setText(msg);
						}else if ("2".equals(jsonResult.getString("result"))) {
							switchToPager(PAGER_MESSAGE);
							tvMessage.setText(jsonResult.getString("message"));
						}else if ("3".equals(jsonResult.getString("result"))) {
							ViewTools.showShortToast(aContext, jsonResult.getString("message"));
						}
					}
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		
		@Override
		public void onRequestServerBegin() {
			// The loading dialog is stored in the field so the end callback can dismiss it.
			progressDialog = ViewTools.showLoading(aContext, "发送数据中...");
		}
	};
}
