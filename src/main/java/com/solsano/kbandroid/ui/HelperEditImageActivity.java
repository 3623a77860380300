package com.solsano.kbandroid.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.own.tools.ImageTools;
import com.solsano.own.tools.ViewTools;

/**
 * Picture step of the submit forms: shows the picture at extra "path", rotates it on request and
 * saves it as a compressed jpg in the upload folder (ImageTools.saveBitmapToFile). Result
 * RESULT_OK with extra "path" = the saved file; cancel or back gives RESULT_CANCELED.
 */
public class HelperEditImageActivity extends BaseActivity {
	private ImageView cropImage;
	private Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_helpereditimage);
		cropImage = (ImageView) findViewById(R.id.crop_image);
		findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				cropImage.setImageBitmap(bitmap);
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		bitmap = ImageTools.getimage(getIntent().getStringExtra("path"));
		if (bitmap == null) {
			ViewTools.showShortToast(aContext, "获取图片失败");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		cropImage.setImageBitmap(bitmap);
	}

	private void save() {
		String path = ImageTools.saveBitmapToFile(bitmap, "");
		if (path == null) {
			ViewTools.showShortToast(aContext, "保存图片失败");
			return;
		}
		Intent data = new Intent();
		data.putExtra("path", path);
		setResult(RESULT_OK, data);
		finish();
	}
}
