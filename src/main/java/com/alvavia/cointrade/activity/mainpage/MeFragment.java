/*
 * Shows the personal page, with one entry that opens the record screen and one that logs in or
 * out, its label chosen from AppApplication.consumer. A user counts as logged in when the consumer
 * id is above zero and the token is non-empty. onResume re-runs initViews so the label follows a
 * login done on another screen.
 */
package com.alvavia.cointrade.activity.mainpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.LoginActivity;
import com.alvavia.cointrade.activity.LookRecordActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.Consumer;
import com.alvavia.cointrade.database.ConsumerDao;
import com.alvavia.cointrade.util.ToastUtil;

/**
 * 我的界面
 */

public class MeFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mainpage_me, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        rootView.findViewById(R.id.layout_record).setOnClickListener(this);
        rootView.findViewById(R.id.layout_exit).setOnClickListener(this);

        if (AppApplication.consumer.getId() > 0 && !TextUtils.isEmpty(AppApplication.consumer.getToken())) {
            TextView tv_exit = rootView.findViewById(R.id.tv_exit);
            tv_exit.setText("退出登录");
        } else {
            TextView tv_exit = rootView.findViewById(R.id.tv_exit);
            tv_exit.setText("登录");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_exit:
                if (AppApplication.consumer.getId() > 0 && !TextUtils.isEmpty(AppApplication.consumer.getToken())) {
                    //退出登录
                    AppApplication.consumer = new Consumer();
                    ConsumerDao consumerDao = new ConsumerDao(rootView.getContext());
                    consumerDao.clearConsumer();

                    intent = new Intent();
                    intent.setClass(rootView.getContext(), LoginActivity.class);
                    intent.putExtra("requestCode", 200);
                    // Both branches open LoginActivity with requestCode extra 200; this one starts
                    // it from the fragment, the other from the view's context.
                    startActivity(intent);
                } else {
                    //登录
                    intent = new Intent();
                    intent.setClass(rootView.getContext(), LoginActivity.class);
                    intent.putExtra("requestCode", 200);
                    rootView.getContext().startActivity(intent);
                }
                break;
            case R.id.layout_record:
                // The record screen opens only for a logged-in user; otherwise a toast asks the
                // user to log in first.
                if (AppApplication.consumer.getId() > 0 && !TextUtils.isEmpty(AppApplication.consumer.getToken())) {
                    intent = new Intent();
                    intent.setClass(rootView.getContext(), LookRecordActivity.class);
                    rootView.getContext().startActivity(intent);
                } else {
                    ToastUtil.show("请先登录");
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applying the label here covers returning from LoginActivity, since the fragment can
        // resume without onCreateView running again.
        initViews();
    }
}
