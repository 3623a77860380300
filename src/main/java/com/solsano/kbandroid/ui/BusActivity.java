/*
 * Lets the user type a start and an end place for a bus route, swap them, or open BusMapActivity
 * with both. When the screen opens, a notice text is fetched from CommonRequestUrl.noticeBus in
 * the background and shown in tvNotice. setContentView must run before initView so that
 * findViewById finds the views. initView must also assign tvNotice before the task's result comes
 * back.
 */
package com.solsano.kbandroid.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.tools.FileHelper;
import com.solsano.own.tools.ViewTools;

public class BusActivity extends BaseActivity {
	private Button btnLeft;
	private TextView tvCenterTitle, tvNotice;
	private EditText etStart, etEnd;
	private ImageButton ibtnSearch, ibtnExchange;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_bus_train_plane);
		initData();
		initView();
		
		// doInBackground runs off the main thread so the network read does not block the UI.
		// onPostExecute runs on the main thread, which is why it may touch tvNotice. A null result
		// is treated as a network failure and only a toast is shown.
		new AsyncTask<Object, Object, Object>(){
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected Object doInBackground(Object... params) {	
				return FileHelper.getTextByline(CommonRequestUrl.noticeBus, "utf-8");
			}
			@Override
			protected void onPostExecute(Object result) {
				if(result != null){
					tvNotice.setText(result.toString());
				}else{
					ViewTools.showShortToast(aContext, "网络错误");
				}
			}
		}.execute();
	}
	
	@Override
	protected void initView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvCenterTitle = (TextView) findViewById(R.id.tvCenterTitle);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvCenterTitle.setText("查公交");
		
		etStart = (EditText) findViewById(R.id.etStart);
		etEnd = (EditText) findViewById(R.id.etEnd);
		ibtnSearch = (ImageButton) findViewById(R.id.ibtnSearch);
		ibtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a fully empty field is rejected; text made of spaces alone passes through
				// to the next screen.
				if(etStart.getText().toString().equals("")){
					ViewTools.showLongToast(aContext, "请输入起点名");
				}else if(etEnd.getText().toString().equals("")){
					ViewTools.showLongToast(aContext, "请输入终点名");
				}else{
					Intent intent = new Intent(aContext, BusMapActivity.class);
					// BusMapActivity receives the two places under the "start" and "end" extras.
					intent.putExtra("start", etStart.getText().toString());
					intent.putExtra("end", etEnd.getText().toString());
					startActivity(intent);				
				}	
			}
		});
		
		ibtnExchange = (ImageButton) findViewById(R.id.ibtnExchange);
		ibtnExchange.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Saved first because etStart is overwritten on the next line.
				String temp = etStart.getText().toString();
				etStart.setText(etEnd.getText().toString());
				etEnd.setText(temp);
				ViewTools.showShortToast(aContext, "已调换起点、终点");
			}
		});
		
		tvNotice = (TextView) findViewById(R.id.tvNotice);
	}

	@Override
	protected void initData() {
	}

}
