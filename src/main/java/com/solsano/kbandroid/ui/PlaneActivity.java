/*
 * Screen for looking up flights: it shows a notice text fetched in the background and passes the
 * departure and arrival cities the user types to PlaneWebActivity. onCreate sets the layout before
 * initView looks up the views. The notice task starts only after initView has assigned tvNotice,
 * which the task's completion callback writes to.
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

/**
 * 查飞机
 */
public class PlaneActivity extends BaseActivity {
	private Button btnLeft;
	private TextView tvCenterTitle;

	private TextView tvNotice;
	private EditText etStart;
	private EditText etEnd;
	private ImageButton ibtnSearch;
	private ImageButton ibtnExchange;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_train_plane);
		initData();
		initView();

		new AsyncTask<Object, Object, Object>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Object doInBackground(Object... params) {
				// Runs off the main thread; onPostExecute treats a null result as a network
				// failure and shows a toast.
				return FileHelper.getTextByline(CommonRequestUrl.noticePlane, "utf-8");
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result != null) {
					tvNotice.setText(result.toString());
				} else {
					ViewTools.showShortToast(aContext, "网络错误");
				}
			}
		}.execute();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvCenterTitle = (TextView) findViewById(R.id.tvCenterTitle);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaneActivity.this.finish();
			}
		});
		tvCenterTitle.setText("查航班");
		etStart = (EditText) findViewById(R.id.etStart);
		etEnd = (EditText) findViewById(R.id.etEnd);

		etStart.setHint("出发城市");
		etEnd.setHint("到达城市");

		ibtnSearch = (ImageButton) findViewById(R.id.ibtnSearch);
		ibtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields must be non-empty, and only the first empty one is reported; text
				// made only of spaces passes this check.
				if (etStart.getText().toString().equals("")) {
					ViewTools.showLongToast(aContext, "请输入起点名");
				} else if (etEnd.getText().toString().equals("")) {
					ViewTools.showLongToast(aContext, "请输入终点名");
				} else {
					Intent intent = new Intent(aContext, PlaneWebActivity.class);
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
				// Swaps the two city texts through a temporary copy of the departure text, then
				// confirms the swap with a toast.
				String temp = etStart.getText().toString();
				etStart.setText(etEnd.getText().toString());
				etEnd.setText(temp);
				ViewTools.showShortToast(aContext, "已调换起点、终点");
			}
		});

		tvNotice = (TextView) findViewById(R.id.tvNotice);
	}
}
