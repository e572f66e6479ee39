/*
 * Shows one notice by handing the categoryid extra to CmsWebHtmlView, under a title that is always
 * the app name; the close button finishes the activity.
 */
package com.cylalix.wicity.common.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cylalix.wicity.R;
import com.cylalix.wicity.common.views.CmsWebHtmlView;

/**
 * 公告详情
 */
public class MesDetailsActivity extends Activity{
	private TextView wicity_title;
	private CmsWebHtmlView mCmsWebHtmlView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The title bar is removed before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_cms_detail);
		wicity_title = (TextView) findViewById(R.id.title);
		wicity_title.setText(getString(R.string.app_name));
		
		ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);
		closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mCmsWebHtmlView = (CmsWebHtmlView) findViewById(R.id.cms_web_html);
		mCmsWebHtmlView.setCmsWebHtmlView(getIntent().getStringExtra("categoryid"));

		
	}

	
}
