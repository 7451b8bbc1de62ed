/*
 * Colors the activity's status bar from a color resource, with blue_479ceb as the default.
 */
package com.alvavia.cointrade.util;

import android.app.Activity;

import com.alvavia.cointrade.R;

/**
 * 状态栏颜色
 */
public class StatusBarUtil {

    public static void applyDefaultStatusBar(Activity activity) {
        setStatusBarColor(activity, R.color.blue_479ceb);
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        // Window.setStatusBarColor exists only from API level 21.
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
    }
}
