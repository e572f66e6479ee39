/*
 * Shows one chosen bus plan: a title made from the start and end places, the total-length text,
 * and a list that runs from the start place through the step descriptions to the end place, each
 * row with an icon. The plan arrives as the serializable "bus" extra. initUI must run before
 * initGetIntent because getBusList writes into the views that initUI finds. The map image opens
 * MapMainActivity with the extra "type" set to "6".
 */
package com.cylalix.wicity.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cylalix.wicity.R;
import com.cylalix.wicity.map.bean.BusModel;
import com.cylalix.wicity.map.bean.Stup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: NavSearchResultActivity
 * @Description: 导航结果
 */
public class NavSearchResultActivity extends Activity {
	TextView mTitle;
	TextView mLength;
	ListView mlistView;
	ImageView mImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.znjt_nav_search_result);
		initUI();
		initGetIntent();

	}

	void initUI() {
		mTitle = (TextView) findViewById(R.id.TextView01);
		mLength = (TextView) findViewById(R.id.TextView02);
		mlistView = (ListView) findViewById(R.id.ListView01);

		mImage = (ImageView) findViewById(R.id.ImageButtonOpenmap);

		mImage.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				Intent inte = new Intent();
				inte.setClass(NavSearchResultActivity.this, MapMainActivity.class);
				inte.putExtra("type",
						"6");
				NavSearchResultActivity.this.startActivity(inte);
			}
		});
	}

	void initGetIntent() {
		// getSerializableExtra returns null when the "bus" extra is absent, and getBusList would
		// then fail on its first model call.
		BusModel model = (BusModel) getIntent().getSerializableExtra("bus");
		getBusList(model);
	}

	private void getBusList(BusModel model) {
		ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
		mTitle.setText(model.getmStartPlace() + "<--->" + model.getmEndPlace());

		mLength.setText(model.getmLenght());

		HashMap<String, Object> mapfirst = new HashMap<String, Object>();
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapfirst.put("ItemImage", R.drawable.con_znjt_icon_nav_start);
		mapfirst.put("ItemTitle", model.getmStartPlace());
		listItems.add(mapfirst);
		List<Stup> stups = model.getStups();
		// Step 0 is skipped; odd indexes get the bus icon and even ones the walking icon. For four
		// steps that gives start, step 1 bus, step 2 foot, step 3 bus, end. With one step or none,
		// only the start and end rows appear.
		if (stups.size() > 1) {
			for (int i = 1; i < stups.size(); i++) {
				HashMap<String, Object> footItem = new HashMap<String, Object>();
				HashMap<String, Object> busItem = new HashMap<String, Object>();
				if (i % 2 == 0) {
					footItem.put("ItemImage", R.drawable.con_znjt_icon_nav_foot); // 添加图像资源的ID
					footItem.put("ItemTitle", stups.get(i).getStup());
					listItems.add(footItem);
				} else {
					busItem.put("ItemImage", R.drawable.con_znjt_nav_bus); // 添加图像资源的ID
					busItem.put("ItemTitle", stups.get(i).getStup());
					listItems.add(busItem);
				}
			}
		}
		mapend.put("ItemImage", R.drawable.con_znjt_icon_nav_end);
		mapend.put("ItemTitle", model.getmEndPlace());
		listItems.add(mapend);
		// Each map's "ItemImage" drawable id and "ItemTitle" text are bound to the R.id.ItemImage
		// and R.id.ItemTitle views of every row, matched by position in the two arrays.
		SimpleAdapter adapter = new SimpleAdapter(this, listItems,
				R.layout.znjt_navresult_items, new String[] { "ItemImage",
						"ItemTitle" }, new int[] { R.id.ItemImage,
						R.id.ItemTitle });
		mlistView.setAdapter(adapter);

	}

}
