/*
 * Shows a notice that a booked program has started, built from the stationName and programName
 * intent extras, and closes when the confirm button is tapped.
 */
package com.solsano.kbandroid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solsano.kbandroid.R;

/**
 * 预订节目开始时的提醒dialog
 * */
public class NotifyDialogActivity extends Activity {
	private TextView tvContent = null;
	private Button btnConfirm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify);
		tvContent = (TextView) findViewById(R.id.tvContent);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		Intent intent = new Intent();
		intent = getIntent();
		// A missing extra appears as the text null, since getStringExtra returns null and string
		// concatenation prints it.
		String content = "温馨提示：您预订的" + intent.getStringExtra("stationName") + "节目  "
				+ intent.getStringExtra("programName") + " 开始了";
		// Both extras are removed from the activity's intent after use, so later getIntent calls
		// in this activity no longer see them.
		intent.removeExtra("stationName");
		intent.removeExtra("programName");
		tvContent.setText(content);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NotifyDialogActivity.this.finish();
			}
		});

	}

}
