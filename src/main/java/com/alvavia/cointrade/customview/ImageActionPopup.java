/*
 * Popup menu for a long-pressed image, inflated from its own layout at the size and elevation the
 * caller passes.
 */
package com.alvavia.cointrade.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.PopupWindow;

import com.alvavia.cointrade.R;

/**
 * 长按图片时的操作菜单（查看、保存）
 */
public class ImageActionPopup extends PopupWindow {

    public ImageActionPopup(Context context, int elevation, int width, int height) {
        // The final true makes the window focusable, so it receives key input while it is shown.
        super(LayoutInflater.from(context).inflate(R.layout.list_item_longclicked_img, null), width, height, true);
        setElevation(elevation);
    }
}
