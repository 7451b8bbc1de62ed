/*
 * Sets up app-wide state when the process starts and restores the saved login. Order matters here:
 * AppUtil and ToastUtil need their context before any request or toast runs, and consumer is then
 * replaced by whatever ConsumerDao holds.
 */
package com.alvavia.cointrade.application;

import android.app.Application;
import android.os.Environment;

import com.alvavia.cointrade.bean.Consumer;
import com.alvavia.cointrade.database.ConsumerDao;
import com.alvavia.cointrade.util.AppUtil;
import com.alvavia.cointrade.util.ToastUtil;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;

/**
 * 应用入口：初始化Fresco，恢复已保存的登录用户
 */
public class AppApplication extends Application {

    /** 当前用户，未登录时为空的Consumer，从不为null */
    public static Consumer consumer = new Consumer();
    /** 存储卡上的图片目录，以分隔符结尾 */
    public static String imagePath;

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtil.init(this);
        ToastUtil.init(this);
        Fresco.initialize(this);
        // Built from the external storage root, the package name and "image", with a trailing
        // separator, so callers can append a file name directly.
        imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + getPackageName() + File.separator + "image" + File.separator;
        consumer = new ConsumerDao(this).getConsumer();
    }
}
