package com.solsano.kbandroid.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.LoginUserBean;
import com.solsano.kbandroid.bean.NUserBean;
import com.solsano.kbandroid.request.LoginRequest;
import com.solsano.kbandroid.request.RegisterRequest;
import com.solsano.own.push.manager.XmppManager;
import com.solsano.own.tools.PhoneTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;

import java.util.HashMap;

import org.json.JSONObject;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 用户登录与注册。登录或注册成功后以RESULT_OK关闭。
 */
public class LoginActivity extends BaseActivity {

	/** 用户名 */
	private EditText etUserName;
	/** 密码 */
	private EditText etPassword;
	/** 当前是否为注册界面 */
	private boolean isRegister;

	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void initData() {

	}

	/** 按isRegister显示登录或注册界面 */
	@Override
	protected void initView() {
		setContentView(isRegister ? R.layout.activity_register : R.layout.activity_login);
		View btnLeft = findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView tvCenterTitle = (TextView) findViewById(R.id.tvCenterTitle);
		tvCenterTitle.setVisibility(View.VISIBLE);
		tvCenterTitle.setText(isRegister ? "用户注册" : "用户登录");
		etUserName = (EditText) findViewById(R.id.etUserName);
		etPassword = (EditText) findViewById(R.id.etPassword);
		if (isRegister) {
			findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					register();
				}
			});
			return;
		}
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.btnFind).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(aContext, ForgetPasswordActivity.class));
			}
		});
		findViewById(R.id.ivRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isRegister = true;
				initView();
			}
		});
		findViewById(R.id.ibtnQQLogin).setOnClickListener(otherLogin);
		findViewById(R.id.ibtnSinaLogin).setOnClickListener(otherLogin);
	}

	/** QQ、新浪微博登录：由ShareSDK授权，结果在UI线程提示 */
	private View.OnClickListener otherLogin = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Platform platform = ShareSDK.getPlatform(aContext, v.getId() == R.id.ibtnQQLogin ? "QZone" : "SinaWeibo");
			platform.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					toast("授权成功");
				}

				@Override
				public void onError(Platform platform, int action, Throwable t) {
					toast("授权失败");
				}

				@Override
				public void onCancel(Platform platform, int action) {
					toast("已取消授权");
				}
			});
			platform.authorize();
		}
	};

	private void toast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewTools.showShortToast(aContext, msg);
			}
		});
	}

	/** 注册界面返回登录界面，登录界面关闭 */
	@Override
	public void onBackPressed() {
		if (isRegister) {
			isRegister = false;
			initView();
		} else {
			super.onBackPressed();
		}
	}

	/** 用户名、密码加定位信息，与UserTools的重新登录相同 */
	private void login() {
		if (isEmpty(etUserName, "用户名") || isEmpty(etPassword, "密码")) {
			return;
		}
		NUserBean userBean = UtilTools.getLocationBean(new NUserBean());
		userBean.setUsername(etUserName.getText().toString());
		userBean.setPassword(etPassword.getText().toString());
		new LoginRequest(aContext, loginListener).execute(userBean.getJsonObject());
	}

	/** 用户名6-20位（与找回密码一致），两次密码相同；昵称、手机号可空 */
	private void register() {
		String username = etUserName.getText().toString();
		String password = etPassword.getText().toString();
		if (isEmpty(etUserName, "用户名") || isEmpty(etPassword, "密码")) {
			return;
		}
		if (username.length() < 6 || username.length() > 20) {
			ViewTools.showShortToast(aContext, "用户名需要6-20位");
		} else if (!password.equals(((EditText) findViewById(R.id.etRepeat)).getText().toString())) {
			ViewTools.showShortToast(aContext, "两次输入的密码不一致");
		} else {
			LoginUserBean userBean = UtilTools.getLocationBean(new LoginUserBean());
			userBean.setUsername(username);
			userBean.setPassword(password);
			userBean.setNickname(((EditText) findViewById(R.id.etNickName)).getText().toString());
			userBean.setPhonenum(((EditText) findViewById(R.id.etPhonenum)).getText().toString());
			new RegisterRequest(aContext, loginListener).execute(userBean.getJsonObject());
		}
	}

	/** 为空时提示并返回true */
	private boolean isEmpty(EditText editText, String name) {
		if (UtilTools.isNullOrEmpty(editText.getText().toString())) {
			ViewTools.showShortToast(aContext, name + "不能为空");
			editText.requestFocus();
			return true;
		}
		return false;
	}

	/** 登录和注册的返回相同：result为"1"时带回用户信息并登录，否则提示message */
	private BaseRequestAsyncTask.RequestServerListener loginListener = new BaseRequestAsyncTask.RequestServerListener() {

		@Override
		public void onRequestServerBegin() {
			progressDialog = ViewTools.showLoading(aContext, isRegister ? "注册中..." : "登录中...");
		}

		@Override
		public void onRequestServerEnd(Object result) {
			progressDialog.dismiss();
			if (result == null) {
				ViewTools.showShortToast(aContext, "网络错误");
				return;
			}
			JSONObject jsonObject = (JSONObject) result;
			try {
				if ("1".equals(jsonObject.getString("result"))) {
					UtilTools.setLoginUserBean(jsonObject);
					UtilTools.setSPFromLoginUserJson(aContext, jsonObject);
					XmppManager.addXmmpTokenUser(aContext, PhoneTools.getPhoneInfo().getPhoneIMEI());
					setResult(RESULT_OK);
					finish();
				} else {
					ViewTools.showShortToast(aContext, UtilTools.getJSONString("message", jsonObject));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
