/*
 * Entry points for opening loaded apps. startLauncherActivity starts LauncherActivity with the
 * extras it reads. The two startLauncherForResultActivity overloads build, show and return a
 * FullscreenDialog around a result view, one with the default title and one with an explicit
 * title.
 */
package com.cylalix.wicity.core.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class LauncherLoader
{
    public static void startLauncherActivity(Context context, String appid,
            String className, Bundle para)
    {
        Intent intent = new Intent(context, LauncherActivity.class);
        intent.putExtra("appid", appid);
        intent.putExtra("className", className);
        // A null para is replaced so that LauncherActivity always receives a Bundle. appid is then
        // copied into it, which also changes a Bundle the caller passed in.
        if (para == null)
        {
            para = new Bundle();
        }
        para.putString("appid", appid);
        intent.putExtra("para", para);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    public static FullscreenDialog startLauncherForResultActivity(Context context,
            onActivityResultView contentView)
    {
        FullscreenDialog dialog = new FullscreenDialog(context, contentView);
        dialog.show();
        return dialog;
    }
    
    public static FullscreenDialog startLauncherForResultActivity(Context context,
            onActivityResultView contentView,String title)
    {
        FullscreenDialog dialog = new FullscreenDialog(context, contentView, title);
        dialog.show();
        return dialog;
    }
}
