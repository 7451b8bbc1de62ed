/*
 * Wait dialog using the customProgressDialog style, whose message can be changed after
 * construction; cancelable decides whether Back dismisses it.
 */
package com.alvavia.cointrade.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.alvavia.cointrade.R;

/**
 * 等待对话框，显示一条提示文字
 */
public class LoadingDialog extends Dialog {

    private TextView loadingText;

    public LoadingDialog(Context context, boolean cancelable) {
        super(context, R.style.customProgressDialog);
        setContentView(R.layout.dialog_actionwaitprogress);
        setCancelable(cancelable);
        // Looked up once, after setContentView, which must come first or the lookup finds nothing.
        loadingText = findViewById(R.id.id_tv_loadingmsg);
    }

    public void setLoadingText(String text) {
        loadingText.setText(text);
    }
}
