/*
 * Checks the web page screen. The given url loads into its WebView, and links on the same server
 * load in place. A weixin: link and a download both go out through started intents. A long press
 * on an image opens a dialog whose right button saves that image under Download.
 */
package com.alvavia.cointrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alvavia.cointrade.activity.PublicWebViewActivity;
import com.alvavia.cointrade.util.AppUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class WebPageTest extends AppTestCase {

    @Test
    public void loadsLinksInPlaceAndSavesALongPressedImage() throws Exception {
        String page = AppUtil.baseUrl + "/page/1";
        PublicWebViewActivity web = start(PublicWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublicWebViewActivity.class)
                        .putExtra("url", page).putExtra("title", "极速贷"));
        // The WebView is the first child of the content layout.
        WebView webView = (WebView) ((FrameLayout) web.findViewById(R.id.layout_content)).getChildAt(0);
        assertEquals("极速贷", text(web, R.id.tv_topTitle));
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());

        String link = AppUtil.baseUrl + "/page/2";
        // Returning true means the app handles the link itself, here by loading it into the same
        // view.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());
        // The weixin: link is also handled, by starting an ACTION_VIEW intent.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?id=1"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());
        shadowOf(webView).getDownloadListener().onDownloadStart(AppUtil.baseUrl + "/images/advert.png", "", "", "image/png", 0);
        // A download starts an activity whose data is the download url.
        assertEquals(AppUtil.baseUrl + "/images/advert.png", shadowOf(web).getNextStartedActivity().getDataString());

        // The hit test makes the long press see an image at this url.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                AppUtil.baseUrl + "/images/product.png"));
        // WebView hands performLongClick to its engine, which Robolectric has not: the listener is called as it would.
        assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
        // The dialog's right button starts the save.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        final File saved = new File(Environment.getExternalStorageDirectory(), "Download/推广二维码.jpg");
        // `String.valueOf` turns a missing toast into "null", so the check simply fails until the
        // save toast appears.
        waitFor(() -> String.valueOf(latestToast()).startsWith("图片已保存至："));
        // The saved file must match the server's image byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/api/images/product.png")), Files.readAllBytes(saved.toPath()));
    }
}
