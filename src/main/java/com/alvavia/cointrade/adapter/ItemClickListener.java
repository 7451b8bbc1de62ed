package com.alvavia.cointrade.adapter;

/**
 *  列表item和内部控件点击接口
 *
 */
public interface ItemClickListener {

    /**
     * 点击item区域
     * @param position item的位置
     */
    void onItemClick(int area, int position);
}
