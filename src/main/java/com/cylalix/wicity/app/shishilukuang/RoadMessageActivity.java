/*
 * Opens MapMainActivity with the "type" extra "9" and finishes at once. It shows no layout of its
 * own, so Back returns to the screen that started it.
 */
package com.cylalix.wicity.app.shishilukuang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cylalix.wicity.map.MapMainActivity;

/**
 * 实时路况信息展示activity 作用:进入模块后 直接进入地图展示含有交通信息的界面
 */
public class RoadMessageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=new Intent(RoadMessageActivity.this, MapMainActivity.class);
		intent.putExtra("type", "9");
		startActivity(intent);
		finish();
	}
}
