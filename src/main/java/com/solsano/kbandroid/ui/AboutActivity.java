/*
 * Shows an About screen whose text is downloaded from a fixed URL by an AsyncTask. A loading
 * dialog shows while the request runs, and a toast appears when nothing comes back.
 */
package com.solsano.kbandroid.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.tools.FileHelper;
import com.solsano.own.tools.ViewTools;

public class AboutActivity extends BaseActivity {

	private Button btnLeft;
	private TextView tvAbout;
	
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// initView runs before the task starts, so tvAbout is set by the time onPostExecute writes
		// to it.
		initView();
		
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected void onPreExecute() {
				progressDialog = ViewTools.showLoading(aContext, "正在获取数据...");
			}
			
			@Override
			protected Object doInBackground(Object... params) {
				// Runs off the main thread; a null return is treated as a network failure in
				// onPostExecute.
				return FileHelper.getTextByline(CommonRequestUrl.aboutUrl, "utf-8");
			}

			@Override
			protected void onPostExecute(Object result) {
				// The dialog is dismissed first so it closes on both success and failure.
				progressDialog.dismiss();
				if (result != null)
					tvAbout.setText(result.toString());
				else
					ViewTools.showShortToast(aContext, "网络错误");
			}
		}.execute();
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {

		btnLeft = (Button) findViewById(R.id.btnLeft);
		findViewById(R.id.rlTitleContent).setBackgroundResource(R.drawable.aboutus_bg);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		
		tvAbout = (TextView) findViewById(R.id.tvAbout);

	}

}
