/*
 * Follows the same lifecycle contract as BaseActivity, but on the support FragmentActivity: status
 * bar styling first, then setupActivity. Analytics calls in onResume and onPause are gated by
 * analyticsEnabled. obtainFragmentManager exposes the support-library fragment manager, so callers
 * work with v4 fragments rather than the platform ones.
 */
package com.alvavia.cointrade.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.alvavia.cointrade.util.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 带有Fragment的FragmentActivity的基类
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    private boolean analyticsEnabled=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.applyDefaultStatusBar(this);
        setupActivity(savedInstanceState);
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
        // Pairs with the resume call above, and both read the same flag, so every reported session
        // start has a matching end.
        if (analyticsEnabled){
            MobclickAgent.onPause(this);
        }
    }

    /**
     * 获取Fragment管理者（V4包下的）
     */
    public FragmentManager obtainFragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * 设置Activity
     */
    public abstract void setupActivity(Bundle savedInstanceState);


}
