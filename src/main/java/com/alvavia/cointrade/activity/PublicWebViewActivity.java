/*
 * Shows the URL from the "url" extra in a WebView created in code and placed in layout_content,
 * with an optional "title" extra for the header. A WebViewClient routes navigation: one payment
 * scheme goes to the system, URLs containing platformapi/startapp go through openPaymentUrl, http
 * and https pages load in place, and anything else is swallowed. Long-pressing an image stores its
 * URL in qrImageUrl and offers a dialog whose confirm button starts SaveQrCodeTask, which
 * downloads that URL off the main thread and toasts the result. onDestroy detaches and destroys
 * the WebView.
 */
package com.alvavia.cointrade.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.customview.ImageActionPopup;
import com.alvavia.cointrade.customview.dialog.MessageDialog;
import com.alvavia.cointrade.util.AppUtil;
import com.alvavia.cointrade.util.LogUtil;
import com.alvavia.cointrade.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class PublicWebViewActivity extends BaseActivity implements OnClickListener {
	
	private WebView webView;
	private FrameLayout contentLayout;
	private String url;
    private String title;
    /**
     * Cleared by onPageFinished once the first page completes.
     */
    private boolean firstPageLoad = true;
    /**
     * Written by the long-press handler before SaveQrCodeTask starts, and read by that task on its
     * background thread.
     */
    private String qrImageUrl = "";
	@Override
	public void setupActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_publicweb);
	    // Either extra may be absent; an empty or null title hides the header text in initViews.
	    url = getIntent().getStringExtra("url");
	    title = getIntent().getStringExtra("title");
	    initViews();
	    initWebView();
	}
	
	private void initViews(){
		contentLayout = findViewById(R.id.layout_content);
		findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
		if (!TextUtils.isEmpty(title)) {
			((TextView)findViewById(R.id.tv_topTitle)).setText(title);
		}else{
			findViewById(R.id.tv_topTitle).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_topTitleBack:finish();break;
		}
	}
	
	@SuppressWarnings("deprecation")
	private void initWebView(){
		// Built in code rather than from the layout, so onDestroy removes it from contentLayout
		// before destroying it.
		webView = new WebView(this);
		
		// When offline, cached copies are served where they exist; when online, the default cache
		// mode is kept.
		if (!AppUtil.isNetworkAvailable()) {
			ToastUtil.show("网络异常");
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDomStorageEnabled(true); 
		// One directory under the app cache serves as both the database path and the app cache
		// path.
		String appCacheDir = this.getCacheDir().getAbsolutePath()+"/webViewCache ";
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath(appCacheDir);
		webView.getSettings().setAppCachePath(appCacheDir);
		webView.getSettings().setGeolocationEnabled(true);
	    webView.setWebChromeClient(new ProgressChromeClient());
	    webView.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				// The listener is only attached to webView, so this cast always holds.
				WebView wv = (WebView)v;
				HitTestResult localHitTestResult = wv.getHitTestResult();
				if (localHitTestResult == null){
					return false;
				}
				int type = localHitTestResult.getType();
				// Returning false lets the default long-press handling run when nothing
				// identifiable was pressed.
				if (type == HitTestResult.UNKNOWN_TYPE){
					return false;
				}
				
				@SuppressWarnings("unused")
				ImageActionPopup imageActionPopup = new ImageActionPopup(PublicWebViewActivity.this, 5, dpToPx(120), dpToPx(50));
				// Only plain images open the save dialog; other hit types are consumed with no
				// action, because true is returned below.
				switch(type){
				case HitTestResult.IMAGE_TYPE:
					qrImageUrl = localHitTestResult.getExtra();
					final MessageDialog dialog = new MessageDialog(PublicWebViewActivity.this);
					dialog.setTitleText("提示");
					dialog.setMessageText("是否需要保存该二维码图片?");
					dialog.setConfirmListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// The download runs in an AsyncTask because network access is not
							// allowed on the main thread.
							new SaveQrCodeTask().execute();
						}
					});
					dialog.show();
					break;
				}
				
				return true;
			}
		});
	    webView.setDownloadListener(new ExternalDownloadListener());
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Pages whose certificate cannot be verified are not loaded
				handler.cancel();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (firstPageLoad) {
					firstPageLoad = false;
				}
				// Re-enables automatic image loading if it was off, so images appear once the page
				// has finished.
				if (webView != null && !webView.getSettings().getLoadsImagesAutomatically()) {
					webView.getSettings().setLoadsImagesAutomatically(true);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.log("test", "url===="+url);
				// Payment deep link, opened through ACTION_VIEW by whichever app handles the
				// scheme.
				if (url.startsWith("weixin://wap/pay?")){
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
					return true;
				}else if(url.contains("platformapi/startapp")){
					openPaymentUrl(url);
					return true;
				}else if(url.startsWith("http:")||url.startsWith("https:")) {
					// Loading in the same WebView and returning true keeps http and https
					// navigation inside this activity.
					webView.loadUrl(url);
					return true;
				}else{
					// Any other scheme is consumed without loading anything.
					return true;
				}
			}
		});
		
		webView.loadUrl(url);
		contentLayout.addView(webView);
	}

	private void openPaymentUrl(String url){
		if (!isAlipayInstalled()) {//检查手机是否安装了支付宝
			ToastUtil.show("支付宝调用失败,请检查是否已安装支付宝!");
		}else{
			try {
				// URI_INTENT_SCHEME parses intent-style URLs into a full Intent; a malformed URL
				// throws and ends in the failure toast.
				Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME); 
				intent.addCategory("android.intent.category.BROWSABLE");    
				// Adding BROWSABLE and clearing the component and selector leaves only the action
				// and data, so the system resolves the target as it would for a link.
				intent.setComponent(null);  
				intent.setSelector(null);
				startActivity(intent);
			} catch (Exception e) {
				ToastUtil.show("支付宝调用失败!");
				e.printStackTrace();
			} 
		} 
	}
	
	public int dpToPx(float dp) {
		float density = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 45dp at density 1.5 is 67.5,
		// plus 0.5 gives 68.
		return (int) (dp * density + 0.5f);
	}
	
	private class ExternalDownloadListener implements DownloadListener{

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are handed to another app through ACTION_VIEW rather than fetched here;
			// only the URL is used.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
	
	public class ProgressChromeClient extends WebChromeClient{
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the view before destroy() detaches it from the layout. Setting the field to
		// null makes the check in onPageFinished skip it.
		if (webView != null) {
			contentLayout.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}
	
	public boolean isAlipayInstalled() {
        PackageManager packageManager = getPackageManager();
        // Checks every installed package for one exact package name, compared ignoring case;
        // returns false when none matches.
        List<PackageInfo> pakList = packageManager.getInstalledPackages(0);
        boolean isInstalled = false;
        for (int i = 0; i < pakList.size(); i++) {
            String packageName = pakList.get(i).packageName;
            if (packageName.equalsIgnoreCase("com.eg.android.AlipayGphone")) {
                isInstalled = true;
                break;
            }
        }
        return isInstalled;
	}
	
	private class SaveQrCodeTask extends AsyncTask<String, Void, String>{
		
		@Override
		protected String doInBackground(String... params) {
			return saveQrImage(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the main thread, so the toast can be shown here.
			showMessage(result);
		}
		
		protected String saveQrImage(String... param){
			// Returned whenever any step throws; a completed copy returns the saved path instead.
			String result = "保存失败,请重试！";
			try {
				String url = Environment.getExternalStorageDirectory().toString();
				File dirs = new File(url + "/Download");
				if(!dirs.exists()){
					dirs.mkdirs();
				}
				// The file name is fixed, so each save overwrites the previous image.
				File file = new File(url + "/Download/推广二维码.jpg");
				InputStream inputStream = null;
				LogUtil.log("test", "imgurl="+qrImageUrl);
				URL source = new URL(qrImageUrl);
				HttpURLConnection connection = (HttpURLConnection) source.openConnection();
			    connection.setRequestMethod("GET");
			    connection.setConnectTimeout(20000);
			    // Only a 200 response opens the body stream for copying.
			    if(connection.getResponseCode() == 200)
			      inputStream = connection.getInputStream();
			    
			    byte buffer[] = new byte[1024*4];
			    try (FileOutputStream fos = new FileOutputStream(file)) {
			      int len;
			      // Copies in 4 KB chunks until read returns -1 at the end of the stream.
			      while((len = inputStream.read(buffer)) != -1)
			        fos.write(buffer, 0, len);
			    } finally {
			      // The input stream and the connection are released even when the copy fails; the
			      // file stream is closed by try-with-resources.
			      if (inputStream != null)
			        inputStream.close();
			      connection.disconnect();
			    }
				return "图片已保存至："+file.getAbsolutePath();
			} catch (Exception e) {
				
			}
			return result;
		}
		
		protected void showMessage(String msg){
			ToastUtil.show(msg);
		}
	}
}
