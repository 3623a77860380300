/*
 * Shows a linked page in an embedded WebView with back, forward, refresh and close buttons.
 * onCreate calls initView, which first runs initData to read the target URL from the launching
 * intent, then inflates the layout and configures the WebView. Only after that are the listeners
 * attached and the URL loaded, because the view fields stay null until initView has run.
 */
package com.solsano.kbandroid.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.own.common.CommonData;

public class WebContentActivity extends BaseActivity {

	private ImageButton imageButtonback = null;
	private ImageButton imageButtongo = null;
	private ImageButton imageButtonrefresh = null;

	private WebView mWebView = null;

	private TextView tvCenterTitle = null;
	private Button btnLeft = null;

	private String url = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initView();

		// These listeners are attached after initView because the buttons and mWebView are null
		// before it runs.
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imageButtonback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back and forward step through this WebView's own history.
				mWebView.goBack();
			}
		});

		imageButtongo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.goForward();
			}
		});

		imageButtonrefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.reload();
			}
		});

		// Loading the URL in the same view and returning true keeps link clicks inside this
		// WebView instead of passing them to another app.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		mWebView.loadUrl(url);

	}

	@Override
	protected void initView() {
		// initData runs first so that url is set before onCreate loads it.
		this.initData();
		this.setContentView(R.layout.activity_webcontent);

		btnLeft = (Button) this.findViewById(R.id.btnLeft);
		tvCenterTitle = (TextView) this.findViewById(R.id.tvCenterTitle);

		btnLeft.setVisibility(View.VISIBLE);

		tvCenterTitle.setText("外链广告");

		imageButtonback = (ImageButton) this
				.findViewById(R.id.imageButtonback);
		imageButtongo = (ImageButton) this.findViewById(R.id.imageButtongo);
		imageButtonrefresh = (ImageButton) this
				.findViewById(R.id.imageButtonrefresh);

		mWebView = (WebView) this.findViewById(R.id.mWebView);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setAllowFileAccess(false);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// LOAD_CACHE_ELSE_NETWORK uses cached copies even when they have expired and uses the
		// network only when nothing is cached.
		mWebView.getSettings().setCacheMode(
				android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.getSettings().setDomStorageEnabled(true);
	}

	@Override
	protected void initData() {
		// The launching intent must carry the INTENT_NEWS_ADURL extra; if it is missing, toString
		// is called on null and throws.
		url = this.getIntent().getSerializableExtra(CommonData.INTENT_NEWS_ADURL)
				.toString();
	}

}
