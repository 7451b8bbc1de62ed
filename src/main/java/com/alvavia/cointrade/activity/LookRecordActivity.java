/*
 * Shows the signed-in user's browsing history as a list and opens a product's detail screen when a
 * row is tapped. setupActivity builds the views and the adapter around the records list, then
 * loadRecords sends the user's token to the history endpoint. The HttpRequest callback lands in
 * onRequestSuccess or onRequestFailure. Those either refill the shared records list and notify the
 * adapter, or switch the EasyLayerFrameLayout to its empty or error layer. Both error layers call
 * loadRecords again, so a retry takes the same path as the first load.
 */
package com.alvavia.cointrade.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ListView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.adapter.ItemClickListener;
import com.alvavia.cointrade.adapter.LookRecordAdapter;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.LoanRecord;
import com.alvavia.cointrade.bean.Onloan;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.httprequest.HttpRequest;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.AppUtil;
import com.alvavia.cointrade.util.ResponseUtil;
import com.alvavia.cointrade.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**浏览记录*/
public class LookRecordActivity extends BaseActivity implements
		View.OnClickListener, ItemClickListener, HttpRequest.HttpCallback {
	private final String viewListPath = "/api/User/viewList";// 用户浏览历史列表
	private HttpRequest httpRequest = new HttpRequest(this);
	private ListView listView;
	private EasyLayerFrameLayout easyLayout;
	private LookRecordAdapter adapter;
	/**
	 * Created before the adapter and refilled in place by onRequestSuccess, which then calls
	 * notifyDataSetChanged so the adapter redraws from the same list.
	 */
	private ArrayList<LoanRecord> records;

	@Override
	public void setupActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_lookrecord);
		records = new ArrayList<LoanRecord>();
		// initViews runs before the adapter is attached because it assigns listView and
		// easyLayout, which setAdapter and loadRecords use.
		initViews();
		adapter = new LookRecordAdapter(records, this, this);
		listView.setAdapter(adapter);
		loadRecords();
	}

	private void initViews() {
		findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
		easyLayout = findViewById(R.id.easyLayout_main);
		// Both error layers retry the same request; onRequestFailure decides which one is shown.
		easyLayout
				.setNetWorkErrorView(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadRecords();
					}
				});
		easyLayout.setGetDataErrorView(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadRecords();
			}
		});
		listView = findViewById(R.id.lv_look);
	}

	private void loadRecords() {
		// Resets any error or empty layer, so a retry from an error view starts again from the
		// content view.
		easyLayout.showContent();
		ArrayMap<String, Object> params = new ArrayMap<String, Object>(4);
		params.put("device", 2);
		params.put("token", AppApplication.consumer.getToken());
		// The whole history is requested in one call with these page values; nothing here asks for
		// later pages.
		params.put("p", 1);
		params.put("psize", 1000);
		httpRequest.sendRequest(viewListPath, params);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_topTitleBack) {
			finish();
		}
	}

	@Override
	public void onItemClick(int viewID, int position) {
		switch (viewID) {
		// Only view id 0 from the adapter opens details; any other id is ignored.
		case 0:
			Intent intent = new Intent();
			intent.setClass(this, OnloanDetailsActivity.class);
			Onloan onloan = new Onloan();
			// Only the id and title are copied into a fresh Onloan; the details screen uses the id
			// for its request and the title for its header.
			onloan.setId(records.get(position).getId());
			onloan.setTitle(records.get(position).getTitle());
			intent.putExtra("onloan", onloan);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestSuccess(String requestTag, String url, String response) {
		int status = ResponseUtil.handleStatus(this, response);
		// A non-200 status shows the server message and leaves the current layer and list
		// unchanged.
		if (status != 200) {
			ToastUtil.show(ResponseUtil.getErrorMessage(response));
			return;
		}
		if (url.contains(viewListPath)) {
			ArrayList<LoanRecord> itemlist = parseRecords(response);
			if (itemlist != null && !itemlist.isEmpty()) {
				easyLayout.showContent();
				records.clear();
				records.addAll(itemlist);
				adapter.notifyDataSetChanged();
			} else {
				// A null or empty result shows the empty layer but does not clear rows already
				// held in records.
				easyLayout.showEmpty();
			}
		}
	}

	@Override
	public void onRequestFailure(String requestTag, String url, RequestFailureCode e) {
		AppUtil.showRequestError(e);
		// Only a connection failure shows the network error layer; every other failure code shows
		// the data error layer.
		switch (e) {
		case NETWORK_CONNECT_FAILURE:
			easyLayout.showNetWorkError();
			break;
		default:
			easyLayout.showGetDataError();
			break;
		}
	}

	private ArrayList<LoanRecord> parseRecords(String response) {
		ArrayList<LoanRecord> records = null;
		try {
			// The list is created before parsing. A missing data array therefore yields an empty
			// list, and an error in a later item returns the items parsed before it.
			records = new ArrayList<LoanRecord>();
			JSONObject dataObject = new JSONObject(response);
			JSONArray array = dataObject.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				LoanRecord record = new LoanRecord();
				JSONObject object = array.getJSONObject(i);
				record.setId(object.getInt("id"));
				record.setTitle(object.getString("title"));
				record.setSubTitle(object.getString("sub_title"));
				// The banner image path is prefixed with AppUtil.baseUrl before it is stored.
				record.setBannerImg(AppUtil.baseUrl + object.getString("banner_img"));
				record.setBannerUrl(object.getString("banner_url"));
				record.setRate(object.getDouble("rate"));
				record.setRateUnit(object.getString("rate_unit"));
				record.setMoneyMin(object.getInt("money_min"));
				record.setMoneyMax(object.getInt("money_max"));
				record.setClickCount(object.getInt("click_count"));
				record.setCreateTime(object.getLong("create_time"));
				records.add(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return records;
	}
}
