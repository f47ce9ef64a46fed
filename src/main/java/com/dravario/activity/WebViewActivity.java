package com.dravario.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.utils.net.NetworkUtils;

/**
 * Shows the "title" extra and loads the "url" extra (a banner of schema 1).
 */
public class WebViewActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webview);
		initViews();
	}

	private void initViews() {
		ImageView leftImg = (ImageView) findViewById(R.id.left);
		leftImg.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.title);
		TextView noNetView = (TextView) findViewById(R.id.no_net);
		webView = (WebView) findViewById(R.id.webView1);

		String title = extras.getString("title");
		String url = extras.getString("url");
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		if (!NetworkUtils.isNetworkConnected(this) || TextUtils.isEmpty(url)) {
			webView.setVisibility(View.GONE);
			noNetView.setVisibility(View.VISIBLE);
			return;
		}
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this screen rather than in a browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
