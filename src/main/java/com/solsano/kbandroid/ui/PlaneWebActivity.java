package com.solsano.kbandroid.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.own.common.CommonRequestUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Flight search page between the cities of extras "start" and "end", in a WebView with back,
 * forward and refresh (layout of MovieWebActivity).
 */
@SuppressLint("SetJavaScriptEnabled")
public class PlaneWebActivity extends BaseActivity {
	private String planeSearchUrl;
	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initData();
		initView();
		mWebView.loadUrl(planeSearchUrl);
	}

	@Override
	protected void initView() {
		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tvCenterTitle)).setText("查航班");
		findViewById(R.id.RlWebView).setVisibility(View.GONE);
		mWebView = (WebView) findViewById(R.id.mWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Result pages stay in this WebView.
		mWebView.setWebViewClient(new WebViewClient());
		findViewById(R.id.imageButtonback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWebView.goBack();
			}
		});
		findViewById(R.id.imageButtongo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWebView.goForward();
			}
		});
		findViewById(R.id.imageButtonrefresh).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWebView.reload();
			}
		});
	}

	@Override
	protected void initData() {
		try {
			planeSearchUrl = CommonRequestUrl.PlaneSearchUrl
					+ "?start=" + URLEncoder.encode(getIntent().getStringExtra("start"), "UTF-8")
					+ "&end=" + URLEncoder.encode(getIntent().getStringExtra("end"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
