/*
 * Loads and shows the details of one loan product and lets a signed-in user open its application
 * page. setupActivity reads the Onloan extra, whose title fills the header and whose id drives the
 * detail request sent by loadDetails. onRequestSuccess parses the JSON into an OnloanDetails,
 * stores it in the details field and binds it to the views. onRequestFailure picks an error layer
 * whose retry calls loadDetails again. The apply button works only after details has been stored,
 * and it sends signed-out users to login first.
 */
package com.alvavia.cointrade.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.Onloan;
import com.alvavia.cointrade.bean.OnloanDetails;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.httprequest.HttpRequest;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.AppUtil;
import com.alvavia.cointrade.util.ResponseUtil;
import com.alvavia.cointrade.util.ToastUtil;

import org.json.JSONObject;

/**贷款详情*/
public class OnloanDetailsActivity extends BaseActivity implements
		View.OnClickListener, HttpRequest.HttpCallback {

	private final String detailPath = "/api/User/detail";// 信贷产品详情
	
	private HttpRequest httpRequest = new HttpRequest(this);
	private Onloan onloan;
	private EasyLayerFrameLayout easyLayout;
	/**
	 * Reused for each navigation; it is replaced by a new Intent before the login or web screen is
	 * started.
	 */
	private Intent intent;
	/**
	 * Stays null until a detail response parses, which keeps the apply button inactive until then.
	 */
	private OnloanDetails details;

	@Override
	public void setupActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_onloandetails);

		intent = getIntent();
		// Read before initViews because both initViews and loadDetails use its title and id.
		onloan = (Onloan) intent.getSerializableExtra("onloan");
		initViews();
		loadDetails();
	}

	/** 初始化控件 */
	private void initViews() {
		findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
		findViewById(R.id.layout_apply).setOnClickListener(this);
		// An empty title leaves the layout's default header text.
		if (!TextUtils.isEmpty(onloan.getTitle())) {
			((TextView) findViewById(R.id.tv_topTitle)).setText(onloan
					.getTitle());
		}
		easyLayout = findViewById(R.id.easyLayout_main);
		easyLayout
				.setNetWorkErrorView(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadDetails();
					}
				});
		easyLayout.setGetDataErrorView(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDetails();
			}
		});
	}

	/** 获取信贷产品详情 */
	private void loadDetails() {
		// Clears any error layer so a retry starts from the content view.
		easyLayout.showContent();
		ArrayMap<String, Object> params = new ArrayMap<String, Object>(3);
		params.put("device", 2);
		params.put("token", AppApplication.consumer.getToken());
		params.put("id", onloan.getId());
		httpRequest.sendRequest(detailPath, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topTitleBack:
			finish();
			break;
		case R.id.layout_apply:// 立即申请
			if (details == null) {
				return;
			}
			// A user counts as signed out when the consumer id is not positive or the token is
			// empty. The login screen then gets requestCode 200 as an extra, and the web page is
			// not opened.
			if (AppApplication.consumer.getId() <= 0
					|| TextUtils.isEmpty(AppApplication.consumer.getToken())) {
				intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				intent.putExtra("requestCode", 200);
				startActivity(intent);
				break;
			}
            // The web page gets the product's banner URL and title from the loaded details.
            intent = new Intent();
            intent.setClass(this, PublicWebViewActivity.class);
            intent.putExtra("url", details.getBannerUrl());
            intent.putExtra("title", details.getTitle());
            startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestSuccess(String requestTag, String url, String response) {
		int status = ResponseUtil.handleStatus(this, response);
		if (status != 200) {
			ToastUtil.show(ResponseUtil.getErrorMessage(response));
			return;
		}
		if (url.contains(detailPath)) {
			// This local variable shadows the field and is copied into it only when parsing
			// returned an object.
			OnloanDetails details = parseDetails(response);
			if (details != null) {
				this.details = details;
				easyLayout.showContent();
				bindDetails(details);
			} else {
				easyLayout.showEmpty();
			}
		}
	}

	@Override
	public void onRequestFailure(String requestTag, String url, RequestFailureCode e) {
		AppUtil.showRequestError(e);
		switch (e) {
		case NETWORK_CONNECT_FAILURE:
			easyLayout.showNetWorkError();
			break;
		default:
			easyLayout.showGetDataError();
			break;
		}
	}

	private OnloanDetails parseDetails(String response) {
		OnloanDetails details = null;
		try {
			// The object is created before parsing. A parse error therefore still returns it,
			// holding only the fields set before the failure, and the caller binds it as content.
			details = new OnloanDetails();
			JSONObject object = new JSONObject(response);
			JSONObject dataObject = object.getJSONObject("data");
			details.setId(dataObject.getInt("id"));
			details.setTitle(dataObject.getString("title"));
			// The banner image path is prefixed with AppUtil.baseUrl before it is stored.
			details.setBannerImg(AppUtil.baseUrl + dataObject.getString("banner_img"));
			details.setBannerUrl(dataObject.getString("banner_url"));
			details.setRate(dataObject.getDouble("rate"));
			details.setRateUnit(dataObject.getString("rate_unit"));
			details.setMoneyMin(dataObject.getInt("money_min"));
			details.setMoneyMax(dataObject.getInt("money_max"));
			details.setTag(dataObject.getString("tag"));
			details.setConditions(dataObject.getString("conditions"));
			details.setMaterials(dataObject.getString("materials"));
			details.setRemarks(dataObject.getString("remarks"));
			details.setTerm(dataObject.getString("term"));
			details.setRefundType(dataObject.getInt("refund_type"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return details;
	}

	/** 根据数据绑定控件 */
	private void bindDetails(OnloanDetails details) {
		// Fills the header image, tag labels, rate, amount range, term, refund label and three
		// HTML sections. For example, rate 1.5 with rate unit U shows "1.5%/U", and amounts 1000
		// and 5000 show "1000—5000".
		if (details == null) {
			return;
		}
		if (!TextUtils.isEmpty(details.getBannerImg())) {
			Uri imgUri = Uri.parse(details.getBannerImg());
			((SimpleDraweeView) findViewById(R.id.iv_pic)).setImageURI(imgUri);
		}
		if (!TextUtils.isEmpty(details.getTag())) {
			// Tags are a comma-separated string; lengths 1 to 3 fill that many tag views, and any
			// other length fills none.
			String[] array = details.getTag().split(",");
			switch (array.length) {
			case 1:
				TextView td_01 = findViewById(R.id.tv_td01);
				td_01.setText(array[0]);
				td_01.setVisibility(View.VISIBLE);
				break;
			// No break here: three tags fall through to the two-tag case. For example, "a,b,c"
			// puts c in tv_td03, then b in tv_td02 and a in tv_td01.
			case 3:
				TextView td_03 = findViewById(R.id.tv_td03);
				td_03.setText(array[2]);
				td_03.setVisibility(View.VISIBLE);

			case 2:
				TextView td_02 = findViewById(R.id.tv_td02);
				td_02.setText(array[1]);
				td_02.setVisibility(View.VISIBLE);
				TextView td_01t = findViewById(R.id.tv_td01);
				td_01t.setText(array[0]);
				td_01t.setVisibility(View.VISIBLE);
			default:
				break;
			}
		}
		((TextView) findViewById(R.id.tv_jkll)).setText(details.getRate()
				+ "%/" + details.getRateUnit());
		((TextView) findViewById(R.id.tv_jefw)).setText(details.getMoneyMin()
				+ "—" + details.getMoneyMax());
		((TextView) findViewById(R.id.tv_jkqx)).setText(details.getTerm());
		// Refund type codes 1 to 5 map to fixed labels; any other value leaves tv_hkfs unchanged.
		switch (details.getRefundType()) {
		case 1:
			((TextView) findViewById(R.id.tv_hkfs)).setText("一次性还本付息");
			break;
		case 2:
			((TextView) findViewById(R.id.tv_hkfs)).setText("随心还款");
			break;
		case 3:
			((TextView) findViewById(R.id.tv_hkfs)).setText("等额本息");
			break;
		case 4:
			((TextView) findViewById(R.id.tv_hkfs)).setText("等额本金");
			break;
		case 5:
			((TextView) findViewById(R.id.tv_hkfs)).setText("分期付息到期还本");
			break;
		default:
			break;
		}
		// Each of the three sections gets a new WebView appended to its container, showing 暂无说明
		// when the field is empty.
		if (!TextUtils.isEmpty(details.getConditions())) {
			WebView webView = createWebView(details.getConditions());
			((LinearLayout) findViewById(R.id.layout_sqtj)).addView(webView);
		} else {
			WebView webView = createWebView("暂无说明");
			((LinearLayout) findViewById(R.id.layout_sqtj)).addView(webView);
		}

		if (!TextUtils.isEmpty(details.getMaterials())) {
			WebView web1 = createWebView(details.getMaterials());
			((LinearLayout) findViewById(R.id.layout_sxcl)).addView(web1);
		} else {
			WebView web1 = createWebView("暂无说明");
			((LinearLayout) findViewById(R.id.layout_sxcl)).addView(web1);
		}

		if (!TextUtils.isEmpty(details.getRemarks())) {
			WebView web2 = createWebView(details.getRemarks());
			((LinearLayout) findViewById(R.id.layout_qtsm)).addView(web2);
		} else {
			WebView web2 = createWebView("暂无说明");
			((LinearLayout) findViewById(R.id.layout_qtsm)).addView(web2);
		}
	}

	/** 创建一个显示HTML内容的WebView */
	private WebView createWebView(String data) {
		WebView web = new WebView(this);
		WebSettings settings = web.getSettings();
		settings.setUseWideViewPort(false);
		settings.setLoadWithOverviewMode(true);
		// JavaScript is enabled for the loaded HTML, and the default font size of 12 applies to
		// text that sets no size of its own.
		settings.setJavaScriptEnabled(true);
		settings.setDefaultFontSize(12);

		// The server's HTML string is rendered directly as UTF-8 text/html with no base URL.
		web.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		return web;
	}
}
