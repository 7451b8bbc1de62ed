/*
 * Base for plain activities. onCreate applies the default status bar and then hands off to the
 * subclass's setupActivity. While analyticsEnabled is true, onResume and onPause report each
 * visible session to the Umeng analytics agent. Subclasses build their UI in setupActivity instead
 * of overriding onCreate.
 */
package com.alvavia.cointrade.activity;

import android.app.Activity;
import android.os.Bundle;

import com.alvavia.cointrade.util.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity的基类
 */
public abstract class BaseActivity extends Activity {
    private boolean analyticsEnabled=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.applyDefaultStatusBar(this);
        setupActivity(savedInstanceState);
    }

    public void setStatusBar(int color){
        StatusBarUtil.setStatusBarColor(this,color);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (analyticsEnabled){
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (analyticsEnabled){
            MobclickAgent.onPause(this);
        }
    }

    /**
     * Called once from onCreate, after super.onCreate and the default status bar styling;
     * subclasses set their content view here.
     */
    public abstract void setupActivity(Bundle savedInstanceState);


}
