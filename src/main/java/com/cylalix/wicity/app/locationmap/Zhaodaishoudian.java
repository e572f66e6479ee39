/*
 * Lets the user pick a ticket type (plane or train) from a dialog, then opens the nearby-search
 * screen with that type as the keyword. The choice is kept in part, an index into values that the
 * dialog callback and the search button share. A value of -1 means nothing has been chosen yet.
 * Unlike the one-shot launchers, this activity stays open after it starts the search.
 */
package com.cylalix.wicity.app.locationmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
 * 找代售点activity
 */
public class Zhaodaishoudian extends Activity {
	private TextView  piaozhong;
	private Button zhaodaishoudian;
    private String[] values={"飞机票","火车票"};
    /**
     * Index into values of the chosen ticket type. The value -1 marks "no choice" for the search
     * button and also makes the single-choice dialog open with no item checked.
     */
    private int part=-1;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.locationmap_zdsd);
		((TextView) findViewById(R.id.title)).setText("找代售点");
		ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initUi();
	}
	/**
	* 初始化view控件
	*/
	private void initUi() {
		piaozhong = (TextView) findViewById(R.id.piaozhong);
		zhaodaishoudian = (Button) findViewById(R.id.zhaodaishoudian);
		piaozhong.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(Zhaodaishoudian.this).setTitle(
						"选择类型").setSingleChoiceItems(values, part,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// which is the tapped row, so choosing "火车票" gives 1. The text is
								// shown in piaozhong and the index is stored for the search
								// button.
								piaozhong.setText(values[which]);
								part = which;
								dialog.dismiss();
							}
						}).show();
			}
		});
        zhaodaishoudian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Searching is refused with a toast until a type has been picked.
				if(part==-1){
					Toast.makeText(Zhaodaishoudian.this,"请选择类型",Toast.LENGTH_SHORT).show();
				}else{
					PoiSearchItem poi=new PoiSearchItem();	
					Intent intent = new Intent();
					intent.setClass(Zhaodaishoudian.this, HomeNearByActivity.class);
					poi.setLat(WicityApplication.currentLatitude);
					poi.setLon(WicityApplication.currentLongitude);
					poi.setKeyword(values[part]);
					intent.putExtra("poi", poi);
					intent.putExtra("title", "找代售点");
					startActivity(intent);
				}
			}
		});
	}
}
