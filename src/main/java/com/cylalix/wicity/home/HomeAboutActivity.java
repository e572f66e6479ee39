/*
 * Shows an About screen with a close button, today's date and the app's version as "name-code",
 * read from PackageManager when the activity is created.
 */
package com.cylalix.wicity.home;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cylalix.wicity.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeAboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_about);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("关于");

        ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);

        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTime = (TextView) findViewById(R.id.time);
        mVerCode = (TextView) findViewById(R.id.ver_code);

        // The date shown is the device's current date when the screen opens, formatted with the
        // default locale, for example 2020-01-31.
        long time = System.currentTimeMillis();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        mTime.setText(sf.format(new Date(time)));

        mVerCode.setText(getString(R.string.home_ver_code, getVersionName()));
    }

    /**
     * Returns versionName and versionCode joined by "-", for example "1.2-5". It returns an empty
     * string if the app's own package cannot be found.
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;
        String versionName = "";
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName + "-" + packInfo.versionCode;
        } catch (NameNotFoundException e) {
        }
        return versionName;
    }
    
    private TextView mTime;
    private TextView mVerCode;
}
