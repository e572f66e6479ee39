/*
 * Lets the user pick one of six school categories from a single-choice dialog, then search for it
 * nearby. The pick is kept in part, which starts at -1, and the search button refuses to act until
 * a choice exists. It then starts HomeNearByActivity with a PoiSearchItem whose keyword is the
 * chosen label and whose coordinates are the current position. Unlike the pass-through activities,
 * this screen stays open, so the user can come back and search another category.
 */
package com.cylalix.wicity.app.locationmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.wicity.R;
import com.cylalix.wicity.WicityApplication;
import com.cylalix.wicity.home.bean.PoiSearchItem;
import com.cylalix.wicity.home.nearby.HomeNearByActivity;

/**
 * 学校地点
 */
public class SchoolplaceActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.locationmap_zdsd);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("学校地点");
		ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		initUi();

	}

	private TextView piaozhong;
	private Button zhaodaishoudian;
	/**
	 * Dialog indices map straight into this array, so part indexes it; e.g. part 4 sends "大学".
	 */
	private String[] values = new String[] { "小学", "中学", "技校", "成人教育", "大学",
			"幼儿园" };
	/**
	 * Index of the chosen entry in values, or -1 while nothing is chosen; -1 also opens the dialog
	 * with no item checked.
	 */
	private int part = -1;

	/**
	 * UI 初始化
	 */
	private void initUi() {

		piaozhong = (TextView) findViewById(R.id.piaozhong);
		zhaodaishoudian = (Button) findViewById(R.id.zhaodaishoudian);
		piaozhong.setHint("请选择类型");

		piaozhong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(SchoolplaceActivity.this)
						.setTitle("选择类型")
						.setSingleChoiceItems(values, part,
								new DialogInterface.OnClickListener() {
									// A pick shows its label in piaozhong, stores its index and
									// closes the dialog, so reopening the dialog pre-checks the
									// same entry.
									public void onClick(DialogInterface dialog,int which) {
										piaozhong.setText(values[which]);
										part = which;
										dialog.dismiss();
									}
								}).show();
			}
		});

		zhaodaishoudian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards values[part], which would throw for -1.
				if (part == -1) {
					Toast.makeText(SchoolplaceActivity.this, "请选择类型",
							Toast.LENGTH_SHORT).show();
				} else {
					PoiSearchItem poiSearchItem = new PoiSearchItem();
					Intent intent = new Intent();
					intent.setClass(SchoolplaceActivity.this,HomeNearByActivity.class);
					// Position is read at tap time, and the type definition is left unset, so only
					// the keyword and coordinates describe the search.
					poiSearchItem.setLat(WicityApplication.currentLatitude);
					poiSearchItem.setLon(WicityApplication.currentLongitude);
					poiSearchItem.setKeyword(values[part]);
					intent.putExtra("poi", poiSearchItem);
					intent.putExtra("title", "学校地点");
					startActivity(intent);
				}
			}
		});
	}
}
