/*
 * Lists loan products for the tag passed as "titleName", fetched through HttpRequest with this
 * activity as the callback. setupActivity binds the adapter to the shared onloans list before
 * loadProductList sends the request. onRequestSuccess refills that list in place, so the adapter
 * sees the new items. EasyLayerFrameLayout switches between loading, content, empty and error
 * states, and both error views retry through loadProductList. Tapping an item opens
 * OnloanDetailsActivity with the chosen Onloan.
 */
package com.alvavia.cointrade.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.adapter.ItemClickListener;
import com.alvavia.cointrade.adapter.LoanAdapter;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.Onloan;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.httprequest.HttpRequest;
import com.alvavia.cointrade.httprequest.HttpRequest.HttpCallback;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.AppUtil;
import com.alvavia.cointrade.util.ResponseUtil;
import com.alvavia.cointrade.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TypeContentActivity extends BaseActivity implements OnClickListener, ItemClickListener,HttpCallback {

	private HttpRequest httpClient = new HttpRequest(this);
	private EasyLayerFrameLayout stateLayout;
	private ListView listView;
	/**
	 * The adapter holds this same list, so it is cleared and refilled rather than replaced.
	 */
	private ArrayList<Onloan> onloans = new ArrayList<Onloan>();
	private LoanAdapter onloanAdapter;
	private Intent intent;
	private String titleName;
	/**
	 * Also used to match a response to its request, by a substring check on the response URL.
	 */
	private final String productListPath = "/api/User/productList";

	@Override
	public void setupActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_typecontent);
		intent = getIntent();
		titleName = intent.getStringExtra("titleName");
		initViews();
		onloanAdapter = new LoanAdapter(onloans, this,this);
		listView.setAdapter(onloanAdapter);
		loadProductList();
	}

	private void initViews() {
		findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
		if (!TextUtils.isEmpty(titleName)) {
			((TextView)findViewById(R.id.tv_topTitle)).setText(titleName);
		}else{
			findViewById(R.id.tv_topTitle).setVisibility(View.GONE);
		}
		stateLayout = findViewById(R.id.easyLayout_main);
		stateLayout.setNetWorkErrorView(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadProductList();
			}
		});
		stateLayout.setGetDataErrorView(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadProductList();
			}
		});
		
		listView = findViewById(R.id.listview);
	}

	private void loadProductList(){
		stateLayout.showLoading();
		// Requests page 1 with a page size of 1000, so up to 1000 items arrive in one call; the
		// tag filter is added only when a title was given.
		ArrayMap<String, Object> p = new ArrayMap<String, Object>(5);
		p.put("device", 2);
		p.put("token", AppApplication.consumer.getToken());
		p.put("p", 1);
		p.put("psize", 1000);
		if (!TextUtils.isEmpty(titleName)) {
			p.put("tag", titleName);
		}
		httpClient.sendRequest(productListPath, p);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_topTitleBack:finish();break;
		}
	}
	
	@Override
	public void onItemClick(int adapterSectionId, int position) {
		// Only section 0 is handled; other section ids do nothing.
		switch(adapterSectionId){
		case 0:
			Intent intent = new Intent();
			intent.setClass(this, OnloanDetailsActivity.class);
			// position indexes onloans directly, so the adapter must present items in the list's
			// order.
			intent.putExtra("onloan", onloans.get(position));
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onRequestSuccess(String tag, String url, String response) {
		// Any status other than 200 shows the server's message and the data-error view, and the
		// previous list is kept.
		int status = ResponseUtil.handleStatus(this, response);
		if (status!=200) {
			ToastUtil.show(ResponseUtil.getErrorMessage(response));
			stateLayout.showGetDataError();
			return;
		}
		if (url.contains(productListPath)) {
			ArrayList<Onloan> arr = parseOnloans(response);
			// An empty result shows the empty view instead of clearing the list.
			if (arr!=null && !arr.isEmpty()) {
				stateLayout.showContent();
				onloans.clear();
				onloans.addAll(arr);
				onloanAdapter.notifyDataSetChanged();
			}else{
				stateLayout.showEmpty();
			}
		}
	}

	@Override
	public void onRequestFailure(String tag, String url,
			RequestFailureCode failureCode) {
		AppUtil.showRequestError(failureCode);
		// Only a connect failure shows the network-error view; every other failure code shows the
		// data-error view.
		switch(failureCode){
		case NETWORK_CONNECT_FAILURE:stateLayout.showNetWorkError();break;
		default:
			stateLayout.showGetDataError();
			break;
		}
	}

	/**
	 * Each field is read with a strict getter, so a missing or mistyped key throws and stops the
	 * loop, while items already added are kept. banner_img is prefixed with AppUtil.baseUrl to
	 * form the full image URL.
	 */
	private ArrayList<Onloan> parseOnloans(String msg){
		ArrayList<Onloan> onloans = null;
		try {
			onloans = new ArrayList<Onloan>();
			JSONObject j = new JSONObject(msg);
			JSONArray array = j.getJSONArray("data");
			for(int i=0;i<array.length();i++){
				Onloan onloan = new Onloan();
				JSONObject jobj = array.getJSONObject(i);
				onloan.setId(jobj.getInt("id"));
				onloan.setTitle(jobj.getString("title"));
				onloan.setSubTitle(jobj.getString("sub_title"));
				onloan.setBannerImg(AppUtil.baseUrl+jobj.getString("banner_img"));
				onloan.setBannerUrl(jobj.getString("banner_url"));
				onloan.setRate(jobj.getDouble("rate"));
				onloan.setRateUnit(jobj.getString("rate_unit"));
				onloan.setMoneyMin(jobj.getInt("money_min"));
				onloan.setMoneyMax(jobj.getInt("money_max"));
				onloan.setClickCount(jobj.getInt("click_count"));
				onloans.add(onloan);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return onloans;
	}

}
