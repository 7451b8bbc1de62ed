/*
 * A splash screen that shows the logo layout and schedules a switch to MainActivity two seconds
 * later. Meanwhile it copies the bundled logo.png asset into AppApplication.imagePath on external
 * storage if the file is not there yet. The copy runs on the main thread right after the delayed
 * task is posted, and the handler belongs to that thread, so the copy finishes before navigation
 * runs. onDestroy drops the pending task.
 */
package com.alvavia.cointrade.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.util.AppUtil;
import com.alvavia.cointrade.util.LogUtil;
import com.alvavia.cointrade.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用启动界面，在此复制图片到SD卡
 *
 *
 */
public class LogoActivity extends BaseActivity {

    /**
     * Created with the activity, so it posts to the main thread's looper.
     */
    private Handler handler = new Handler();

    @Override
    public void setupActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_logo);
        setStatusBar(R.color.white_ffffff);
        LogUtil.log("test", "渠道=" + AppUtil.getChannel() + "--包名=" + getPackageName() +
                "--版本=" + AppUtil.getVersionName());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(LogoActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

            }
        }, 2000);
        copyLogoToSdCard();
    }

    public void copyLogoToSdCard() {

        String sdcardState = Environment.getExternalStorageState();
        // Without mounted storage the screen finishes. Once onDestroy has removed the pending
        // task, MainActivity is not opened.
        if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
            String folder = AppApplication.imagePath;
            File file = new File(folder);
            if (!file.exists()) {// 路径不存在则创建
                file.mkdirs();
            }
            // The file name is appended directly, so imagePath must end with a path separator.
            String oldimg = AppApplication.imagePath + "logo.png";
            File oldfile = new File(oldimg);
            if (!oldfile.exists()) { // 图片不存在,则开始拷贝
                AssetManager am = getResources().getAssets();
                try (InputStream instream = am.open("logo.png");
                     OutputStream outstream = new FileOutputStream(oldfile)) {
                    copyStream(instream, outstream);
                } catch (Exception e) {
                    // A failed copy leaves no partial logo behind, so the next start copies it again.
                    oldfile.delete();
                }
            }
        } else {
            ToastUtil.show("SD卡读取异常！");
            finish();
        }

    }

    /**
     * Data moves in 1024-byte chunks, and only the bytes actually read are written. Errors go to
     * the caller, which closes both streams.
     */
    public void copyStream(InputStream instream, OutputStream outstream) throws IOException {

        // For example, a 2500-byte asset whose reads each fill the buffer is written as 1024, 1024
        // and 452 bytes.
        int read_size = 1024;
        byte[] buf = new byte[read_size];
        int byteread = 0;
        while ((byteread = instream.read(buf, 0, buf.length)) != -1) {
            outstream.write(buf, 0, byteread);
        }
    }

    @Override
    protected void onDestroy() {

        // Removing every queued callback means a splash that is closed early does not still open
        // MainActivity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        super.onDestroy();
    }

}
