/*
 * Shows a screen with no window title bar, headed with the points-rules caption, and loads a
 * bundled HTML page from the app's assets into a WebView. The close button only finishes the
 * activity.
 */
package com.cylalix.wicity.home.sns;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cylalix.wicity.R;

public class HomeRuleActivity extends Activity{

	private String url = "file:///android_asset/home_jifen.htm";
	
	private WebView mRuleWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android throws if a window feature is requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.home_rule);
		
		TextView title = (TextView)findViewById(R.id.title);
		
		title.setText("积分规则");
		
		ImageButton closeBtn = (ImageButton)findViewById(R.id.go_home);

		closeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mRuleWebView = (WebView)findViewById(R.id.rule_webview);
		
		mRuleWebView.loadUrl(url);
		
	}
	

}
