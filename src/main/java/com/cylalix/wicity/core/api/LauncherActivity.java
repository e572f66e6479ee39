/*
 * Hosts, inside an Activity, a Launcher class loaded at runtime from an app's dex jar. onCreate
 * reads appid, className and para from the starting intent. It checks that the app's folder lies
 * inside the dex directory, loads the class with a DexClassLoader and puts the launcher's view
 * under the themed title bar. The one piece of shared state is mLauncher. Every callback forwards
 * to it when it is set, and each group of callbacks decides by its own rule whether the launcher's
 * answer replaces the Activity's default.
 */
package com.cylalix.wicity.core.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.wicity.core.manager.ThemeManager;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;

public class LauncherActivity extends Activity
{
    /**
     * Assigned only when the class loads and instantiates. It stays null when the folder is
     * missing, falls outside the dex directory, or fails to load, and each forwarding method
     * checks it before use.
     */
    Launcher mLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before any content is set, so this comes before the
        // layout is built and before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(this);
        
        layout.setBackgroundColor(ThemeManager.getInstance().getColor("wcity_normal_bg"));
        layout.setOrientation(LinearLayout.VERTICAL);
        
        View titleView = ThemeManager.getInstance().getView("wicity_title");
        layout.addView(titleView);
        TextView titleTv = (TextView) titleView.findViewWithTag("title");
        ImageButton close = (ImageButton) titleView
                .findViewWithTag("go_home");
        close.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        Intent intent = getIntent();
        String appid = intent.getStringExtra("appid");
        String className = intent.getStringExtra("className");
        // para is required, because getString is called on it directly; LauncherLoader always
        // supplies one and copies appid into it.
        Bundle para = intent.getBundleExtra("para");
        String title = para.getString("title");
        // A missing or empty title in para falls back to the theme's app_name string.
        if (TextUtils.isEmpty(title))
        {
            title = ThemeManager.getInstance().getString("app_name");
        }
        titleTv.setText(title);
        // The per-app folder under the dex directory. For example, appid "news" gives
        // <dexdir>/news. The jar is read from app_dex.jar inside it, and the same folder is the
        // loader's optimized-output directory.
        String dexPath = Coreapi.getDexDirectory() + File.separator
                + appid;
        File dexDir = new File(dexPath);
        // A missing folder and a folder that resolves outside the dex directory both end the
        // activity before any class is loaded, and no content view is set.
        if (!dexDir.exists() || !isInsideDexDirectory(dexDir))
        {
            finish();
        }
        else
        {
            // Load the launcher class from the app's dex jar
            DexClassLoader loader = new DexClassLoader(dexPath
                    + "/app_dex.jar", dexPath, null, getClassLoader());
            Class<?> launcherClass;
            try
            {
                launcherClass = loader
                        .loadClass(className);
                // The class must implement Launcher and have an accessible no-argument
                // constructor, as newInstance requires. mLauncher is assigned before
                // setContentView, so the onContentChanged callback that setContentView causes
                // already reaches the launcher.
                mLauncher = (Launcher) launcherClass.newInstance();
                layout.addView(mLauncher.getLauncherView(this, para));
                setContentView(layout);
            }
            catch (ClassNotFoundException e)
            {
                // Load failures are logged and the activity finishes, as for a missing directory.
                // mLauncher stays null, so every forwarded callback falls through to super.
                e.printStackTrace();
                finish();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
                finish();
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
                finish();
            }
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
     * test. With base /d/dex the prefix is /d/dex/. Appid "a" resolves to /d/dex/a and passes.
     * Appid "../a" resolves to /d/a and fails. An empty appid resolves to /d/dex itself, which
     * lacks the trailing separator, and fails. The appended separator also stops a sibling folder
     * such as /d/dexa from matching. An IOException while resolving counts as outside.
     */
    private static boolean isInsideDexDirectory(File dir)
    {
        try
        {
            // Resolving "." under the dex directory puts the base into the same canonical form as
            // the candidate, so the two strings can be compared.
            String base = new File(Coreapi.getDexDirectory(), ".")
                    .getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return dir.getCanonicalPath().startsWith(prefix);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Void callbacks like this one give the launcher the event first and then always run the
     * Activity's own handling, so the launcher can react but cannot suppress the default.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (mLauncher != null)
        {
            mLauncher.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid,
            boolean first)
    {
        if (mLauncher != null)
        {
            mLauncher.onApplyThemeResource(theme, resid, first);
        }
        super.onApplyThemeResource(theme, resid, first);
    }

    @Override
    protected void onChildTitleChanged(Activity childActivity,
            CharSequence title)
    {
        if (mLauncher != null)
        {
            mLauncher.onChildTitleChanged(childActivity, title);
        }
        super.onChildTitleChanged(childActivity, title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        if (mLauncher != null)
        {
            mLauncher.onConfigurationChanged(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onContentChanged()
    {
        // setContentView in onCreate triggers this callback, and it reaches the launcher because
        // mLauncher is already assigned by then.
        if (mLauncher != null)
        {
            mLauncher.onContentChanged();
        }
        super.onContentChanged();
    }

    /**
     * Claim rule: when the launcher returns true, dispatch ends with true. When it returns false,
     * the Activity's default decides, so the launcher can take an event but cannot veto the
     * default.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        if (mLauncher != null)
        {
            boolean ret = mLauncher.onContextItemSelected(item);
            if (ret)
            {
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onContextMenuClosed(Menu menu)
    {
        if (mLauncher != null)
        {
            mLauncher.onContextMenuClosed(menu);
        }
        super.onContextMenuClosed(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo)
    {
        if (mLauncher != null)
        {
            mLauncher.onCreateContextMenu(menu, v, menuInfo);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Callbacks that return objects use the launcher's result when it is non-null. A null from the
     * launcher means it has nothing to offer, and the Activity's default result is returned.
     */
    @Override
    public CharSequence onCreateDescription()
    {
        if (mLauncher != null)
        {
            CharSequence sequence = mLauncher.onCreateDescription();
            if (sequence != null)
            {
                return sequence;
            }
        }
        return super.onCreateDescription();
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        if (mLauncher != null)
        {
            Dialog dialog = mLauncher.onCreateDialog(id);
            if (dialog != null)
            {
                return dialog;
            }
        }
        return super.onCreateDialog(id);
    }

    /**
     * Veto rule, the reverse of the claim rule: a false from the launcher returns false at once,
     * which keeps the options menu from being shown, while true only lets the Activity's default
     * decide.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (mLauncher != null)
        {
            boolean bret = mLauncher.onCreateOptionsMenu(menu);
            if (!bret)
            {
                return false;
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Same veto rule as onCreateOptionsMenu: false from the launcher suppresses the panel menu for
     * that feature.
     */
    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu)
    {
        if (mLauncher != null)
        {
            boolean bret = mLauncher.onCreatePanelMenu(featureId, menu);
            if (!bret)
            {
                return false;
            }
        }
        return super.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public View onCreatePanelView(int featureId)
    {
        if (mLauncher != null)
        {
            View view = mLauncher.onCreatePanelView(featureId);
            if (view != null)
            {
                return view;
            }
        }
        return super.onCreatePanelView(featureId);
    }

    @Override
    public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas)
    {
        if (mLauncher != null)
        {
            boolean bret = mLauncher.onCreateThumbnail(outBitmap, canvas);
            if (bret)
            {
                return true;
            }
        }
        return super.onCreateThumbnail(outBitmap, canvas);
    }

    /**
     * Called while layouts are inflated. A non-null view from the launcher replaces the Activity's
     * handling for that tag name, and inflation before mLauncher is assigned goes to the Activity
     * alone.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        if (mLauncher != null)
        {
            View view = mLauncher.onCreateView(name, context, attrs);
            if (view != null)
            {
                return view;
            }
        }
        return super.onCreateView(name, context, attrs);
    }

    /**
     * The launcher's onDestroy runs before super.onDestroy, so the launcher tears down before the
     * Activity does.
     */
    @Override
    protected void onDestroy()
    {
        if (mLauncher != null)
        {
            mLauncher.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Key handlers use the claim rule: true from the launcher consumes the key, and the Activity's
     * default handling for that event is skipped. onKeyLongPress, onKeyMultiple and onKeyUp below
     * behave the same way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (mLauncher != null)
        {
            boolean bret = mLauncher.onKeyDown(keyCode, event);
            if (bret)
            {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
        if (mLauncher != null)
        {
            boolean bret = mLauncher.onKeyLongPress(keyCode, event);
            if (bret)
            {
                return true;
            }
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
    {
        if (mLauncher != null)
        {
            boolean bret = mLauncher.onKeyMultiple(keyCode, repeatCount, event);
            if (bret)
            {
                return true;
            }
        }
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (mLauncher != null)
        {
            boolean bret = mLauncher.onKeyUp(keyCode, event);
            if (bret)
            {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLowMemory()
    {
        if (mLauncher != null)
        {
            mLauncher.onLowMemory();
        }
        super.onLowMemory();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        if (mLauncher != null)
        {
            boolean bret = mLauncher.onMenuItemSelected(featureId, item);
            if (bret)
            {
                return true;
            }
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Veto rule: false from the launcher keeps the menu from opening, while true defers to the
     * Activity.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {
        if (mLauncher != null)
        {
            boolean bret = mLauncher.onMenuOpened(featureId, menu);
            if (!bret)
            {
                return false;
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        if (mLauncher != null)
        {
            mLauncher.onNewIntent(intent);
        }
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (mLauncher != null)
        {
            boolean bret = mLauncher.onOptionsItemSelected(item);
            if (bret)
            {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu)
    {
        if (mLauncher != null)
        {
            mLauncher.onOptionsMenuClosed(menu);
        }
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu)
    {
        if (mLauncher != null)
        {
            mLauncher.onPanelClosed(featureId, menu);
        }
        super.onPanelClosed(featureId, menu);
    }

    /**
     * Lifecycle callbacks such as this one reach the launcher before the Activity's own
     * implementation. They are forwarded only when loading in onCreate succeeded.
     */
    @Override
    protected void onPause()
    {
        if (mLauncher != null)
        {
            mLauncher.onPause();
        }
        super.onPause();
    }

    /**
     * Runs after onCreate has returned, so the launcher gets it only when it was created there;
     * savedInstanceState is passed on unchanged.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        if (mLauncher != null)
        {
            mLauncher.onPostCreate(savedInstanceState);
        }
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume()
    {
        if (mLauncher != null)
        {
            mLauncher.onPostResume();
        }
        super.onPostResume();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        if (mLauncher != null)
        {
            mLauncher.onPrepareDialog(id, dialog);
        }
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Uses the claim rule, unlike onPreparePanel below: true from the launcher returns true
     * without running the Activity's default preparation.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (mLauncher != null)
        {
            boolean bret = mLauncher.onPrepareOptionsMenu(menu);
            if (bret)
            {
                return true;
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Veto rule: false from the launcher stops the panel from being shown, while true passes the
     * decision to the Activity.
     */
    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu)
    {
        if (mLauncher != null)
        {
            boolean bret = mLauncher.onPreparePanel(featureId, view, menu);
            if (!bret)
            {
                return false;
            }
        }
        return super.onPreparePanel(featureId, view, menu);
    }

    @Override
    protected void onRestart()
    {
        if (mLauncher != null)
        {
            mLauncher.onRestart();
        }
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (mLauncher != null)
        {
            mLauncher.onRestoreInstanceState(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        if (mLauncher != null)
        {
            mLauncher.onResume();
        }
        super.onResume();
    }

    /**
     * A non-null object from the launcher is retained across the configuration change in place of
     * the Activity's default.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        if (mLauncher != null)
        {
            Object o = mLauncher.onRetainNonConfigurationInstance();
            if (o != null)
            {
                return o;
            }
        }
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The launcher writes into outState first, and the Activity's own saving then adds its state
     * to the same Bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        if (mLauncher != null)
        {
            mLauncher.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Veto rule: false from the launcher cancels the search request, while true hands it to the
     * Activity's default.
     */
    @Override
    public boolean onSearchRequested()
    {
        if (mLauncher != null)
        {
            boolean bret = mLauncher.onSearchRequested();
            if (!bret)
            {
                return false;
            }
        }
        return super.onSearchRequested();
    }

    @Override
    protected void onStart()
    {
        if (mLauncher != null)
        {
            mLauncher.onStart();
        }
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        if (mLauncher != null)
        {
            mLauncher.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color)
    {
        if (mLauncher != null)
        {
            mLauncher.onTitleChanged(title, color);
        }
        super.onTitleChanged(title, color);
    }

    /**
     * Touch and trackball events use the claim rule, so a launcher that returns true keeps the
     * event from the Activity's default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (mLauncher != null)
        {
            boolean bret = mLauncher.onTouchEvent(event);
            if (bret)
            {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event)
    {
        if (mLauncher != null)
        {
            boolean bret = mLauncher.onTrackballEvent(event);
            if (bret)
            {
                return true;
            }
        }
        return super.onTrackballEvent(event);
    }

    @Override
    public void onUserInteraction()
    {
        if (mLauncher != null)
        {
            mLauncher.onUserInteraction();
        }
        super.onUserInteraction();
    }

    @Override
    protected void onUserLeaveHint()
    {
        if (mLauncher != null)
        {
            mLauncher.onUserLeaveHint();
        }
        super.onUserLeaveHint();
    }

    /**
     * Attribute changes made before onCreate assigns mLauncher go to the Activity alone; later
     * ones reach the launcher first.
     */
    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params)
    {
        if (mLauncher != null)
        {
            mLauncher.onWindowAttributesChanged(params);
        }
        super.onWindowAttributesChanged(params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if (mLauncher != null)
        {
            mLauncher.onWindowFocusChanged(hasFocus);
        }
        super.onWindowFocusChanged(hasFocus);
    }

}
