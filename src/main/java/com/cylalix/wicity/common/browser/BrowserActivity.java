/*
 * Shows a page named by intent extras in a WebView with its own toolbar. onCreate wires the
 * progress bar to the page's load progress and sends every toolbar button to onClick, which maps
 * each id to one WebView action.
 */
package com.cylalix.wicity.common.browser;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylalix.wicity.R;

/**
 * In-app browser started by WicityUtils.openURL: shows the page of extra WAPURL in a WebView under
 * the title of extra WAPTITLE, with a load progress bar and back, forward, refresh, stop and close
 * buttons.
 */
public class BrowserActivity extends Activity implements View.OnClickListener {

	private WebView mWebView;
	private ProgressBar mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since a window feature cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.browser);
		((TextView) findViewById(R.id.browser_title_view)).setText(getIntent().getStringExtra("WAPTITLE"));
		mProgress = (ProgressBar) findViewById(R.id.progress_horizontal);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links open inside this WebView instead of being handed to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgress.setProgress(newProgress);
				// The bar shows only while a load is under way and hides once it reaches 100.
				mProgress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		int[] ids = { R.id.btn_home, R.id.btn_refersh, R.id.btn_cancel, R.id.btn_back, R.id.btn_previous };
		for (int i = 0; i < ids.length; i++) {
			findViewById(ids[i]).setOnClickListener(this);
		}
		mWebView.loadUrl(getIntent().getStringExtra("WAPURL"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home:
			finish();
			break;
		case R.id.btn_refersh:
			mWebView.reload();
			break;
		case R.id.btn_cancel:
			mWebView.stopLoading();
			break;
		case R.id.btn_back:
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
			break;
		// btn_previous moves forward in history and btn_back moves back; each does nothing at that
		// end of the history.
		case R.id.btn_previous:
			if (mWebView.canGoForward()) {
				mWebView.goForward();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Destroyed before super so the WebView frees its resources while the activity is still
		// alive.
		mWebView.destroy();
		super.onDestroy();
	}
}
