/*
 * Confirm/cancel dialog. The left button always dismisses, while the right button does nothing
 * until setConfirmListener gives it a listener.
 */
package com.alvavia.cointrade.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alvavia.cointrade.R;

/**
 * 提示对话框：左边按钮取消，右边按钮确认
 */
public class MessageDialog extends Dialog {

    public MessageDialog(Context context) {
        super(context, R.style.dialog_public_style);
        setContentView(R.layout.dialog_public_confirmandcancel);
        // Wired in the constructor, after setContentView, so the cancel button works without any
        // setup by the caller.
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitleText(String title) {
        ((TextView) findViewById(R.id.tv_dialogtitle)).setText(title);
    }

    public void setMessageText(String message) {
        ((TextView) findViewById(R.id.tv_dialogmessage)).setText(message);
    }

    /**
     * Replaces any earlier listener and does not dismiss the dialog itself, so the listener must
     * call dismiss if the dialog should close.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        findViewById(R.id.btn_right).setOnClickListener(listener);
    }
}
