/*
 * Shows short toasts through the application context stored by init, so callers need no Context of
 * their own; init must run before show.
 */
package com.alvavia.cointrade.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private static Context context;

    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    public static void show(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
