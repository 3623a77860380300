/*
 * Opens a fixed film information web page in an embedded WebView with JavaScript enabled. The
 * back, forward and refresh image buttons call goBack, goForward and reload on that one WebView,
 * and the left title button finishes the activity. initView calls initData first, so the URL is
 * set before onCreate loads it.
 */
package com.solsano.kbandroid.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;

/**
 * WebView
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class MovieWebActivity extends BaseActivity {
	private String movieInfoUrl;
	private ImageButton imageButtonback, imageButtongo, imageButtonrefresh;
	private WebView mWebView;
	private Button btnLeft;
	private TextView tvCenterTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set here, before initView, because initView calls findViewById
		// immediately.
		setContentView(R.layout.activity_webview);
		initView();

		// 返回
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imageButtonback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
		// The page is loaded only after initView has set movieInfoUrl and configured the WebView's
		// settings and client.
		mWebView.loadUrl(movieInfoUrl);

	}

	@Override
	protected void initView() {

		// Must come first so movieInfoUrl is set before onCreate passes it to loadUrl.
		initData();
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvCenterTitle = (TextView) findViewById(R.id.tvCenterTitle);

		btnLeft.setVisibility(View.VISIBLE);
		tvCenterTitle.setText("查电影");
		imageButtonback = (ImageButton) findViewById(R.id.imageButtonback);
		imageButtongo = (ImageButton) findViewById(R.id.imageButtongo);
		imageButtonrefresh = (ImageButton) findViewById(R.id.imageButtonrefresh);
		findViewById(R.id.RlWebView).setVisibility(View.GONE);
		mWebView = (WebView) findViewById(R.id.mWebView);
		// JavaScript is enabled before any page loads, so it applies from the first page onward.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// links open in this WebView, where back, forward and refresh act on them
		mWebView.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void initData() {
		movieInfoUrl = "http://m.mtime.cn/";

	}
}
