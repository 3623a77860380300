/*
 * Collects a feedback text plus optional email and phone, and posts them through
 * SubmitFeedbackRequest. onCreate inflates the layout, initView looks up the widgets, and the
 * submit listener runs viladate before building the JSON body. While the request is in flight,
 * setIsEnable(false) locks every input and the submit button; the end callback unlocks them before
 * reading the server result. On result "1" the screen closes.
 */
package com.solsano.kbandroid.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.request.SubmitFeedbackRequest;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.update.UpdateManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {

	/** 退出 */
	private Button btnLeft;
	/** 意见反馈信息 */
	private EditText etFeedBack;
	/** 邮箱地址 */
	private EditText etEmail;
	/** 电话号码 */
	private EditText etPhone;
	/** 确认提交 */
	private Button btnSubmit;
	@Override
	protected void initData() {

	}

	/**
	 * Relies on setContentView having already run in onCreate; otherwise each findViewById here
	 * returns null and the later casts and listener calls fail.
	 */
	@Override
	protected void initView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		findViewById(R.id.rlTitleContent).setBackgroundResource(R.drawable.feed_back_bg);// 设置标题背景
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedBackActivity.this.finish();
			}
		});
		etFeedBack = (EditText) findViewById(R.id.etFeedback);
		etEmail = (EditText) findViewById(R.id.etEmail);
		etPhone = (EditText) findViewById(R.id.etPhone);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initView, which looks up views in this layout.
		setContentView(R.layout.activity_feedback);
		initView();

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the feedback text is mandatory; email and phone are sent even when blank.
				if (viladate()) {
					JSONObject jsonparams = new JSONObject();
					try {
						// The content field carries a platform prefix, the version when known,
						// then the text. For example, version "2.1" and text "slow" give
						// "来自android-2.1:slow"; with no version it becomes "来自android:slow".
						String content = "来自android";
						if (UpdateManager.getVersionName()!=null) {
							content = content + "-" + UpdateManager.getVersionName();
						}
						content = content + ":" + etFeedBack.getText().toString();
						jsonparams.put("content", content);
						jsonparams.put("phonenum", etPhone.getText().toString());
						jsonparams.put("email", etEmail.getText().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					new SubmitFeedbackRequest(aContext, new BaseRequestAsyncTask.RequestServerListener() {

						@Override
						public void onRequestServerEnd(Object result) {
							// Re-enables the inputs first, so a failed or unrecognised reply still
							// leaves the form usable for another try.
							setIsEnable(true);
							try {
								if (result != null) {
									JSONObject jsonObject = (JSONObject) result;
									// Result "1" closes the screen, "2" shows the server's own
									// message, and "3" shows a generic server error; any other
									// code changes nothing beyond re-enabling the form.
									if ("1".equals(jsonObject.getString("result"))) {
										ViewTools.showShortToast(aContext, "反馈信息已提交");
										aContext.finish();
									} else if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
										ViewTools.showShortToast(aContext, UtilTools.getJSONString("message", jsonObject).toString());
									} else if (UtilTools.getJSONString("result", jsonObject).equals("3")) {
										ViewTools.showShortToast(aContext, "服务器错误");
									}
								} else {
									ViewTools.showShortToast(aContext, "反馈信息提交失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onRequestServerBegin() {
							// Locks the form while the request runs so a second tap cannot send a
							// duplicate submission.
							setIsEnable(false);
						}
					}).execute(jsonparams);
				}
			}
		});
	}

	/**
	 * Hides the soft keyboard using the feedback field's window token before closing, so the
	 * keyboard does not stay up after the activity finishes.
	 */
	protected void handlerTitleBarEvent(int aEventType) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(etFeedBack.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
		aContext.finish();
	}

	/**
	 * Returns false and shows a toast only when the feedback text is exactly empty; a text of only
	 * spaces passes.
	 */
	public boolean viladate() {
		boolean isvalid = true;
		if (etFeedBack.getText().toString().equals("")) {
			ViewTools.showShortToast(aContext, "请输入您要反馈的内容");
			isvalid = false;
		}
		return isvalid;
	}
	
	/**
	 * Toggles the three inputs and the submit button together.
	 */
	private void setIsEnable(boolean isEnable){
		etFeedBack.setEnabled(isEnable);
		etEmail.setEnabled(isEnable);
		etPhone.setEnabled(isEnable);
		btnSubmit.setEnabled(isEnable);
	}
}
