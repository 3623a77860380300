/*
 * Shows one picture from local storage in a single ImageView, decoded by ImageTools.getimage from
 * the path passed in the intent.
 */
package com.solsano.kbandroid.ui;

import android.os.Bundle;
import android.widget.ImageView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.ImageTools;

/**
 * Shows one local picture (path in INTENT_PHOTOPATH) full screen.
 */
public class ShowLocalPicsActivity extends BaseActivity {
	private ImageView ivPhoto;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_localpics);
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
	}

	@Override
	protected void initData() {
		// getimage returns null for an unreadable path, which leaves the ImageView empty.
		ivPhoto.setImageBitmap(ImageTools.getimage(getIntent().getStringExtra(CommonData.INTENT_PHOTOPATH)));
	}
}
