package com.alvavia.cointrade.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.alvavia.cointrade.R;

/**
 * Wraps a screen's content and lays one of four layers over it: loading, no data, network error
 * and data error. showContent() hides them all. The two error layers offer a retry.
 */
public class EasyLayerFrameLayout extends FrameLayout {

    private View loadingView;
    private View emptyView;
    private View netWorkErrorView;
    private View getDataErrorView;

    public EasyLayerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingView = addLayer(R.layout.attach_public_loading);
        emptyView = addLayer(R.layout.attach_public_nodatabase);
        netWorkErrorView = addLayer(R.layout.attach_public_networkerror);
        getDataErrorView = addLayer(R.layout.attach_public_getdataerror);
    }

    private View addLayer(int layout) {
        View layer = LayoutInflater.from(getContext()).inflate(layout, this, false);
        layer.setVisibility(View.GONE);
        // The layer takes the taps meant for the content beneath it.
        layer.setClickable(true);
        addView(layer);
        return layer;
    }

    private void showLayer(View shown) {
        for (View layer : new View[]{loadingView, emptyView, netWorkErrorView, getDataErrorView}) {
            layer.setVisibility(layer == shown ? View.VISIBLE : View.GONE);
        }
    }

    public void showContent() {
        showLayer(null);
    }

    public void showLoading() {
        showLayer(loadingView);
    }

    public void showEmpty() {
        showLayer(emptyView);
    }

    public void showNetWorkError() {
        showLayer(netWorkErrorView);
    }

    public void showGetDataError() {
        showLayer(getDataErrorView);
    }

    /** 网络错误层的刷新按钮 */
    public void setNetWorkErrorView(OnClickListener retryListener) {
        netWorkErrorView.findViewById(R.id.btn_netWorkErrorRefresh).setOnClickListener(retryListener);
    }

    /** 点击数据错误层重试 */
    public void setGetDataErrorView(OnClickListener retryListener) {
        getDataErrorView.setOnClickListener(retryListener);
    }
}
