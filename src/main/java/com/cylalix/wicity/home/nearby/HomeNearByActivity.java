/*
 * Finds points of interest near a position and shows them as a list, with helpers that draw
 * lettered markers and a popup on the map. onCreate reads a PoiSearchItem from the intent and
 * calls initSearch. When the item has coordinates, initSearch builds a query URL and loads it
 * through PoiItemWebManager. When a coordinate is zero, it runs a PoiSearch on a background
 * SearchTask instead. Both paths either fill poiItems or install an empty list, then call
 * setupListView, whose distance spinner re-runs initSearch. mPoiSearchItem must be set before
 * initSearch or setupListView run.
 */
package com.cylalix.wicity.home.nearby;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mapabc.mapapi.core.PoiItem;
import com.mapabc.mapapi.map.MapActivity;
import com.mapabc.mapapi.map.MapController;
import com.mapabc.mapapi.map.MapView;
import com.mapabc.mapapi.map.MyLocationOverlay;
import com.mapabc.mapapi.poisearch.PoiPagedResult;
import com.mapabc.mapapi.poisearch.PoiSearch;
import com.cylalix.wicity.R;
import com.cylalix.wicity.WicityApplication;
import com.cylalix.wicity.common.WicityUtils;
import com.cylalix.wicity.core.BitmapFactory;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.core.net.ResourceLoader;
import com.cylalix.wicity.core.views.AutoLoadListView;
import com.cylalix.wicity.home.bean.PoiSearchItem;
import com.cylalix.wicity.home.nearby.fromnet.PoiItemAdapter;
import com.cylalix.wicity.home.nearby.fromnet.PoiItemWebManager;
import com.cylalix.wicity.map.MapMainActivity;
import com.cylalix.wicity.map.nearby.NearbyOverlay;
import com.cylalix.wicity.map.nearby.NearbyPopupDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索列表
 */
public class HomeNearByActivity extends MapActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnCancelListener
{
    MapView map = null;
    private View ListLayout;
    private View MapLayout;
    private View NaviLayout;
    private View RouteLayout;
    private View SearchLayout;
    public MapController ctrlMap = null;

    MyLocationOverlay mylocTest;
    //对应显示图层
    private NearbyOverlay overlays;
    private static final String TAG = HomeNearByActivity.class.getSimpleName();
    private boolean isMap = false;
    private int position = 0;
    private NearbyPopupDialog mNearbyPopup;
    private Spinner mSpinner;
    private ArrayAdapter<String> mSpinnerAdapter;
    /**
     * The order of these labels matches the index-to-distance switch in setupListView, so
     * reordering one requires reordering the other.
     */
    static String[] RANGES = {"附近500米", "附近1千米", "附近2千米", "附近3千米", "附近5千米", "附近1万米"};
    private ProgressDialog mProgressDialog;
    private EditText mPoiEditText;
    private List<PoiItem> poiItems;
    PoiItemAdapter adapter;
    private boolean isNoData = false;
    public static double currentLatitude = 0;
    public static double currentLongitude = 0;
    private AutoLoadListView mPoiSearchList;
    private Button mPreBtn;
    private Button mNextBtn;
    private Button mViewListBtn;
    /**
     * Holds the URL built by the last coordinate-based search and is handed to PoiItemAdapter; the
     * fallback PoiSearch path leaves it unchanged.
     */
    private String m_url = "";
    public static final String NEAR_BY_POI = "poi";
    public PoiSearchItem mPoiSearchItem;
    /**
     * Read once from the system display metrics and stamped on each generated marker bitmap so the
     * marker is scaled for the screen density.
     */
    private final int mDensityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;

    /**
     * Only set on the fallback path; onCancel cancels it when the user cancels the progress
     * dialog.
     */
    SearchTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setMapMode(1);
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView below, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ResourceLoader.getInstance(this).stopAllLoadingResource();
        mPoiSearchItem = (PoiSearchItem) getIntent().getSerializableExtra(NEAR_BY_POI);
        setContentView(R.layout.home_nearby_map);
        setTitle("附近查找");
        ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView)findViewById(R.id.title);
        String titleText = getIntent().getStringExtra("title");
        // An empty or missing "title" extra falls back to the default heading.
        if(!StringUtil.isNullOrEmpty(titleText)){
            title.setText(titleText);
        } else {
            title.setText("附近查找");
        }

        map = (MapView) findViewById(R.id.mapabcView);
        ListLayout = findViewById(R.id.nearby_list_layout);
        MapLayout = findViewById(R.id.nearby_map_layout);
        NaviLayout = findViewById(R.id.navi_layout);
        RouteLayout = findViewById(R.id.NavSearchlayout);
        SearchLayout = findViewById(R.id.InputPoiKey);
        mSpinner = (Spinner) findViewById(R.id.nearby_disance);
        mSpinnerAdapter = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_item, RANGES);
        mSpinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(mSpinnerAdapter);
        // Index 4 maps to 5000 in the spinner switch, the same value initSearch uses when it is
        // given 0, so the preselected entry matches the first search.
        mSpinner.setSelection(4);
        mPoiEditText = (EditText)findViewById(R.id.EditText_poi_search);
        mPoiSearchList = (AutoLoadListView)findViewById(R.id.nearby_list);
        mPreBtn = (Button) findViewById(R.id.btn_pre);
        mNextBtn = (Button) findViewById(R.id.btn_next);
        mViewListBtn = (Button) findViewById(R.id.view_list);
        mPreBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        findViewById(R.id.ImageButton_poi_search).setOnClickListener(this);
        mViewListBtn.setOnClickListener(this);

        map.setBuiltInZoomControls(true);
        ctrlMap = map.getController();
        ctrlMap.setZoom(16);
        mNearbyPopup = new NearbyPopupDialog(this);
        // Without a PoiSearchItem no search starts and the distance spinner is hidden.
        if(mPoiSearchItem != null) {
            initSearch(mPoiSearchItem.getKeyword(), mPoiSearchItem.getPoiTypeDef(), 0);
        } else {
            mSpinner.setVisibility(View.GONE);
        }

    }

    /**
     * A distance of 0 means the default of 5000, so onCreate and the search button both search at
     * that range. A spinner choice such as index 0 passes 500 straight through.
     */
    private void initSearch(String keyword, String type, int distance) {
        if(distance == 0) {
            distance = 5000;
        }
        double lat = mPoiSearchItem.getLat();
        double lon = mPoiSearchItem.getLon();
        // A zero in either coordinate counts as no position. The fallback runs a keyword search
        // with a fixed city code and no distance, so the spinner is hidden.
        if(lat != 0 && lon != 0) {
            m_url = geturl(keyword, "", lat, lon, distance);
            startLoadPoiManager(m_url);
        } else {
            Toast.makeText(this,"坐标为0 0,等待正确的位置...", Toast.LENGTH_LONG).show();
            mSpinner.setVisibility(View.GONE);
            ConfigManager confManager = new ConfigManager(this);
            String cityCode = "021";
            PoiSearch s = new PoiSearch(this, new PoiSearch.Query(keyword, type, cityCode));
            task = new SearchTask();
            task.execute(s);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ImageButton_poi_search:
                String keywordString = mPoiEditText.getText().toString();
                // Blank or whitespace-only input becomes null, so geturl skips URL-encoding it.
                // The coordinates still come from mPoiSearchItem.
                if (StringUtil.isNullOrWhitespaces(keywordString)) {
                    keywordString = null;
                }
                NaviLayout.setVisibility(View.GONE);
                mViewListBtn.setVisibility(View.GONE);
                //搜索poi的结果
                initSearch(keywordString, "", 0);
                break;
            case R.id.view_list:
                // Returns from the map layout to the list and clears the search box.
                ListLayout.setVisibility(View.VISIBLE);
                MapLayout.setVisibility(View.GONE);
                mPoiEditText.setText("");
                isMap = false;
                break;
            case R.id.btn_pre:
                // Pre and Next step through the overlay's items, and popupTap refreshes which of
                // the two buttons is enabled.
                if (position >= 1){
                    position -= 1;
                    popupTap(position);
                }
                break;
            case R.id.btn_next:
                // Next moves forward only while overlays is set and a later item exists.
                if (overlays != null && position < overlays.getItemCount() - 1) {
                    position += 1;
                    popupTap(position);
                }
                break;
        }
    }

    /**
     * Makes the overlay act as if the item at this index was tapped, then disables Pre on the
     * first item and Next on the last. For example, with 3 items and position 2, Next is disabled.
     * The method needs overlays to be set.
     */
    private void popupTap(int position) {
        overlays.myOnTap(this, position);
        if (position == 0) {
            mPreBtn.setEnabled(false);
        } else {
            mPreBtn.setEnabled(true);
        }

        if (position == overlays.getItemCount() - 1) {
            mNextBtn.setEnabled(false);
        } else {
            mNextBtn.setEnabled(true);
        }
    }

    /**
     * Builds a new adapter on each call, replacing the previous one. Only the coordinate path has
     * a query URL in m_url, so only that path marks the adapter as having more data.
     */
    public void setupListView(List<PoiItem> poiItems) {
        double lat = mPoiSearchItem.getLat();
        double lon = mPoiSearchItem.getLon();
        adapter = new PoiItemAdapter(this, poiItems, m_url);
        mPoiSearchList.setAdapter(adapter);
        if(lat != 0 && lon != 0) {
            adapter.setHasMoreData(true);
        } else {
            adapter.setHasMoreData(false);
        }
        mPoiSearchList.setOnItemClickListener(this);
        // Re-registered on every result. Each selection re-runs the search with the item's own
        // keyword and type, not with the text in the search box.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A position outside 0 to 5 leaves distance at 0, which initSearch turns into
                // 5000.
                int distance = 0;
                switch (position) {
                    case 0:
                        distance = 500;
                        break;
                    case 1:
                        distance = 1000;
                        break;
                    case 2:
                        distance = 2000;
                        break;
                    case 3:
                        distance = 3000;
                        break;
                    case 4:
                        distance = 5000;
                        break;
                    case 5:
                        distance = 10000;
                        break;
                }
                initSearch(mPoiSearchItem.getKeyword(), mPoiSearchItem.getPoiTypeDef(), distance);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    protected void showDialog(CharSequence title) {
        try {
            // ProgressDialog.show already displays the dialog. The cancel listener routes a user
            // cancel to onCancel, which stops any running SearchTask. Failures, such as a window
            // that has gone away, are only logged.
            mProgressDialog = ProgressDialog.show(this, null, title == null ? "正在加载..." : title);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(this);
            mProgressDialog.show();
        } catch (Exception e) {
            Log.d(TAG, "progressDialog error", e);
        }
    }

    protected void showDialog() {
        showDialog(null);
    }

    protected void dismissDialog() {
        // Returns quietly when no dialog was created or it has already closed, so both load paths
        // can call it without checking first.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog.dismiss();
    }

    /**
     * Passes a window of the list to MapMainActivity, with index_maps pointing at the clicked row
     * inside that window. For position under 30, the window is the first min(count, 40) rows, so
     * index_maps equals position. Otherwise it is up to 20 rows around the click and the click
     * sits at index 10. For example, count 100 and position 50 give rows 40 to 59 with the click
     * at index 10. Position 95 gives rows 85 to 99.
     */
    @Override
    public void onItemClick(AdapterView<?>parent, View view, int position, long id) {
        int count = parent.getAdapter().getCount();
        Intent intent = new Intent(HomeNearByActivity.this, MapMainActivity.class);
        intent.putExtra("type", "4");
        List<PoiItem> poiItems_map = new ArrayList<PoiItem>();
        int index_maps;
        if(position < 30) {
            if(count < 40) {
                for(int i = 0; i < count; i++) {
                    poiItems_map.add((PoiItem)parent.getAdapter().getItem(i));
                }
                index_maps = position;
            } else {
                for(int i = 0; i < 40; i++) {
                    poiItems_map.add((PoiItem)parent.getAdapter().getItem(i));
                }
                index_maps = position;
            }
        } else {
            if(position + 10 < count) {
                for(int i = position - 10; i < position + 10; i++) {
                    poiItems_map.add((PoiItem)parent.getAdapter().getItem(i));
                }
                index_maps = 10;
            } else {
                for(int i = position - 10; i < count; i++) {
                    poiItems_map.add((PoiItem)parent.getAdapter().getItem(i));
                }
                index_maps = 10;
            }
        }
        boolean allHavePoints = true;
        WicityApplication app = (WicityApplication)getApplication();
        // The map opens only if the window reaches past index_maps and every item has a point;
        // otherwise the click does nothing.
        if(poiItems_map != null && poiItems_map.size() > index_maps) {
            for(PoiItem pi : poiItems_map) {
                if(pi == null || pi.getPoint() == null) {
                    allHavePoints = false;
                    break;
                }
            }
            if(allHavePoints) {
                // The list travels through the application object, and only the index is put in
                // the intent.
                app.setPoiItems(poiItems_map);
                intent.putExtra("position", index_maps);
                startActivity(intent);
            }
        }

    }

    /**
     * Uses the same enabling rules as popupTap and also shows the navigation bar; it needs
     * overlays to be set.
     */
    private void setNaviEnable(int position) {
        NaviLayout.setVisibility(View.VISIBLE);
        if (position == 0) {
            mPreBtn.setEnabled(false);
        } else {
            mPreBtn.setEnabled(true);
        }

        if (position == overlays.getItemCount() - 1) {
            mNextBtn.setEnabled(false);
        } else {
            mNextBtn.setEnabled(true);
        }
    }

    /**
     * The popup is removed first so that addView never attaches the same view twice. It is then
     * anchored bottom-center at the item's point, with a height 1.1 times its measured height.
     */
    public void showNearBy(PoiItem poiItem, int position) {

        mNearbyPopup.setPoiItem(poiItem);
        removeNearby(mNearbyPopup);

        mNearbyPopup.setVisibility(View.VISIBLE);
        map.addView(mNearbyPopup, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (mNearbyPopup.getMeasuredHeight() * 1.1), poiItem.getPoint(), Gravity.BOTTOM | Gravity.CENTER));

        mNearbyPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeNearby(mNearbyPopup);
            }
        });

        // The popup's search action closes this screen, and its route action swaps the search bar
        // for the route bar.
        mNearbyPopup.setOnNearbyListener(new NearbyPopupDialog.OnNearbyListener() {

            @Override
            public void searchEvent() {
                finish();
            }

            @Override
            public void routeEvent(PoiItem poiItem) {
                RouteLayout.setVisibility(View.VISIBLE);
                SearchLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adds one overlay per item, with a marker lettered by position, and centers the map on it.
     * Items without a point are skipped after the marker has been drawn.
     */
    public void showNearByMap(PoiItem poiItem, int position) {
        Drawable draw = getLetterMarker(position);
        draw.setBounds(0,0,30,30);
        if(poiItem == null || poiItem.getPoint() == null) {
            return;
        }
        NearbyOverlay overlay = new NearbyOverlay(this, draw);
        overlay.addOverlay(poiItem, position);
        map.getOverlays().add(overlay);
        ctrlMap.setCenter(poiItem.getPoint());
    }

    /**
     * Position 0 gives 'A' and 25 gives 'Z'. The base icon is scaled to a 39 by 47 dip canvas, and
     * the white bold letter is drawn at one third of the width and half of the height. For
     * example, a 78-pixel width puts the letter at x 26.
     */
    private Drawable getLetterMarker(int position) {
        Character[] characters = {'A','B','C','D','E','F','G','H','I','J','K',
                'L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};
        Character character = characters[position];
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_mark_all);
        int iconSizeWidth = WicityUtils.dipToPixel(39);
        int iconSizeHeight = WicityUtils.dipToPixel(47);
        Bitmap newMarker = Bitmap.createBitmap(iconSizeWidth, iconSizeHeight, Bitmap.Config.ARGB_8888);
        newMarker.setDensity(mDensityDpi);
        Canvas canvas = new Canvas(newMarker);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        Rect src = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
        Rect dst = new Rect(0, 0, iconSizeWidth, iconSizeHeight);
        canvas.drawBitmap(bitmap, src, dst, paint);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(20);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(character.toString(),iconSizeWidth/3, iconSizeHeight/2, textPaint);
        Drawable draw = new BitmapDrawable(newMarker);
        return draw;
    }

    /**
     * Hides the popup before detaching it from the map, and ignores null.
     */
    public void removeNearby(NearbyPopupDialog nearbyPopup) {
        if (nearbyPopup != null) {
            nearbyPopup.setVisibility(View.INVISIBLE);
            map.removeView(nearbyPopup);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the map layout is showing and the last search returned data, Back returns to
            // the list. Otherwise it falls through to the default, which leaves the screen.
            if (isMap && !isNoData) {
                ListLayout.setVisibility(View.VISIBLE);
                MapLayout.setVisibility(View.GONE);
                isMap = false;
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if(task != null) {
            task.cancel(true);
        }
    }

    /**
     * Runs the fallback PoiSearch off the UI thread. Any exception in doInBackground yields null,
     * which onPostExecute reports as no data.
     */
    class SearchTask extends
            AsyncTask<PoiSearch, Void, PoiPagedResult>
    {
        protected void onPreExecute(){
            showDialog();
            // Clears old overlays and the popup before new results arrive, just as the web
            // listener's OnStart does.
            map.getOverlays().clear();
            removeNearby(mNearbyPopup);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(PoiPagedResult result) {
            dismissDialog();
            if (result != null && result.getPageCount() != 0) {
                try {
                    // Only the first page of results is shown. If reading it throws, the exception
                    // is printed and the list is left as it was.
                    poiItems = result.getPage(1);
                    if (poiItems != null && poiItems.size() != 0) {
                        setupListView(poiItems);
                    } else {
                        // An empty list is still installed so stale rows are replaced. isNoData
                        // makes Back leave the screen instead of switching layouts.
                        poiItems = new ArrayList<PoiItem>();
                        isNoData = true;
                        setupListView(poiItems);
                        Toast.makeText(HomeNearByActivity.this, "很抱歉，暂时没有数据！", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(HomeNearByActivity.this, "很抱歉，暂时没有数据！", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

        @Override
        protected PoiPagedResult doInBackground(PoiSearch... params) {
            PoiSearch search = params[0];
            PoiPagedResult result = null;
            try {
                result = search.searchPOI();
            } catch (Exception e) { }
            return result;
        }
    }

    /**
     * Each call creates a new manager whose results arrive on mListener.
     */
    private void startLoadPoiManager(String url)
    {
        PoiItemWebManager manager = new PoiItemWebManager(this, url);
        manager.setManagerListener(mListener);
        manager.startManager();
    }

    /**
     * Callbacks for the URL path that mirror SearchTask: OnStart matches onPreExecute, and
     * OnPaserComplete matches onPostExecute.
     */
    private AbstractWebLoadManager.OnWebLoadListener<List<PoiItem>> mListener = new AbstractWebLoadManager.OnWebLoadListener<List<PoiItem>>() {

        @Override
        public void OnStart()
        {
            showDialog();
            map.getOverlays().clear();
            removeNearby(mNearbyPopup);
        }

        @Override
        public void OnCancel()
        {
        }

        @Override
        public void OnPaserComplete(List<PoiItem> t)
        {
            dismissDialog();
            // A null or empty result installs an empty list and sets isNoData, the same as the
            // SearchTask path.
            if(t != null && t.size() != 0) {
                setupListView(t);
                poiItems = t;
            } else {
                poiItems = new ArrayList<PoiItem>();
                isNoData = true;
                setupListView(poiItems);
                Toast.makeText(HomeNearByActivity.this, "很抱歉，暂时没有数据！", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void OnError(String error)
        {
            // Shows the manager's error text and closes the progress dialog, leaving the current
            // list unchanged.
            Toast.makeText(HomeNearByActivity.this, error, Toast.LENGTH_SHORT).show();
            dismissDialog();
        }
    };

    /**
     * URL-encodes the name as UTF-8. The type argument is not placed in the query, where type and
     * region are sent empty with a size of 20 and page 1. For example, name "cafe", lat 31.2, lon
     * 121.4 and ds 500 give keyword=cafe, lng=121.4, lat=31.2 and range=500.
     */
    private String geturl(String name, String type, double lat, double lon, int ds){
        String url = "";
        if(!StringUtil.isNullOrEmpty(name)) {
            try {
                name = URLEncoder.encode(name,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        url = "http://203.0.113.10:17077/NewflyingCity2/lbs/poiSearch.action?keyword="+name+"&type=&region=&lng="+lon+"&lat="+lat+"&range="+ds+"&size=20&page=1";
        return url;
    }
}
