/*
 * Shows a supplied onActivityResultView full screen under the themed title bar and passes the
 * Bundle it reports to a listener. onCreate builds the layout and registers this dialog as the
 * view's onSetResult callback. result then hands the Bundle to the listener set through
 * setonActivtyResult and closes the dialog. The two-argument constructor uses the theme's app_name
 * string as the title.
 */
package com.cylalix.wicity.core.api;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.wicity.core.manager.ThemeManager;

public class FullscreenDialog extends Dialog implements onActivityResultView.onSetResult
{
    public interface onActivtyResult
    {
        void result(Bundle bundle);
    }

    private final onActivityResultView mContentView;

    /**
     * Used to build the layout in onCreate, because the views are created there rather than in the
     * constructor.
     */
    private Context            context;

    private onActivtyResult    oActivtyResult;

    private String             title;

    public FullscreenDialog(Context context, onActivityResultView contentView)
    {
        this(context, contentView, ThemeManager.getInstance().getString("app_name"));
    }

    public FullscreenDialog(Context context, onActivityResultView contentView, String title)
    {
        // The translucent theme with no title bar removes the platform header, so the themed title
        // view added in onCreate is the only header shown.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContentView = contentView;
        this.context = context;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window theWindow = getWindow();
        theWindow.setGravity(Gravity.FILL_HORIZONTAL);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ThemeManager.getInstance().getColor("wcity_normal_bg"));
        View titleView = ThemeManager.getInstance().getView("wicity_title");
        layout.addView(titleView);
        // The themed title layout must hold a TextView tagged "title" and an ImageButton tagged
        // "go_home", since both lookups are cast and used directly.
        TextView titleTv = (TextView) titleView.findViewWithTag("title");
        titleTv.setText(title);
        ImageButton close = (ImageButton) titleView
                .findViewWithTag("go_home");
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        layout.addView(mContentView);
        setContentView(layout);
        // Setting the window to fill its parent in both directions makes the dialog cover the
        // screen instead of wrapping its content.
        theWindow.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        mContentView.setonSetResult(this);
    }

    public void setonActivtyResult(onActivtyResult oActivtyResult)
    {
        this.oActivtyResult = oActivtyResult;
    }

    public View getContentView()
    {
        return mContentView;
    }

    @Override
    public void result(Bundle bundle)
    {
        // setonActivtyResult must be called before the content view reports a result, because the
        // listener is called without a null check. The dialog dismisses itself only after the
        // listener returns.
        oActivtyResult.result(bundle);
        dismiss();
    }
}
