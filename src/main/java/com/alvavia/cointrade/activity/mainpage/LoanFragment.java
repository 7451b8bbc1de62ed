/*
 * Shows the full loan product list with an optional tag filter chosen from a drop-down tag panel.
 * Tags and products are both requested when the view is created. Picking a tag stores it in
 * selectedTag, updates the title and re-requests products with that tag. EasyLayerFrameLayout
 * switches between loading, content, empty and error layers around each product request, and both
 * error layers retry through loadProducts. Tag responses only fill the panel, and tag failures are
 * only reported.
 */
package com.alvavia.cointrade.activity.mainpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.OnloanDetailsActivity;
import com.alvavia.cointrade.adapter.ItemClickListener;
import com.alvavia.cointrade.adapter.JdTypeAdapter;
import com.alvavia.cointrade.adapter.LoanAdapter;
import com.alvavia.cointrade.application.AppApplication;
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

/**
 * 借款界面
 */

public class LoanFragment extends Fragment implements View.OnClickListener, ItemClickListener, HttpRequest.HttpCallback {

    private View rootView;
    private EasyLayerFrameLayout layerFrame;
    private ListView onloanList;
    private ListView tagList;
    private LinearLayout tagPanel;

    private LoanAdapter onloanAdapter;
    private JdTypeAdapter tagAdapter;

    /**
     * null or empty means no filter; loadProducts sends tag only when this holds text.
     */
    private String selectedTag;
    private final String tagListUrl = "/api/User/tagList";
    private final String productListUrl = "/api/User/productList";

    private HttpRequest request = new HttpRequest(this);

    private ArrayList<String> tagNames = new ArrayList<>();
    private ArrayList<Onloan> onloans = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mainpage_jiedai, null);
        initViews();

        onloanAdapter = new LoanAdapter(onloans,rootView.getContext(),this);
        onloanList.setAdapter(onloanAdapter);

        // Both adapters report clicks to this fragment, and onItemClick tells them apart by type:
        // 0 indexes onloans, 1 indexes tagNames.
        tagAdapter = new JdTypeAdapter(tagNames,rootView.getContext(),this);
        tagList.setAdapter(tagAdapter);

        loadTags();
        loadProducts();

        return rootView;
    }

    private void initViews() {
        onloanList = rootView.findViewById(R.id.lv_jiedai);
        tagList = rootView.findViewById(R.id.lv_type);
        tagPanel = rootView.findViewById(R.id.layout_typeView);

        rootView.findViewById(R.id.layout_selectTitle).setOnClickListener(this);
        rootView.findViewById(R.id.layout_spaceType).setOnClickListener(this);

        layerFrame = rootView.findViewById(R.id.easyLayout_main);
        // Both error layers retry the product request only; tags are not reloaded.
        layerFrame.setNetWorkErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadProducts();
            }
        });
        layerFrame.setGetDataErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadProducts();
            }
        });
    }

    private void loadTags(){
        ArrayMap<String, Object> map = new ArrayMap<>(2);
        map.put("device", 2);  //设备类型
        map.put("token", AppApplication.consumer.getToken());

        request.sendRequest(tagListUrl,map);
    }

    private void loadProducts(){
        // The loading layer stays up until a product response or failure switches it to content,
        // empty or an error layer.
        layerFrame.showLoading();

        ArrayMap<String, Object> map = new ArrayMap<>(5);
        map.put("device", 2);  //设备类型
        map.put("token", AppApplication.consumer.getToken());
        map.put("p", 0);
        // psize 1000 with p 0 asks for the list in one page, where FirstPageFragment asks for 10.
        map.put("psize", 1000);

        if(!TextUtils.isEmpty(selectedTag)){
            map.put("tag",selectedTag);
        }

        request.sendRequest(productListUrl,map);
    }

    @Override
    public void onItemClick(int type, int position) {
        switch (type){
            case 0:
                Intent intent = new Intent();
                intent.setClass(rootView.getContext(), OnloanDetailsActivity.class);
                intent.putExtra("onloan",onloans.get(position));
                rootView.getContext().startActivity(intent);
                break;
            case 1:
                tagPanel.setVisibility(View.GONE);  //隐藏分类列表
                // Re-picking the active tag only closes the panel. The 全部分类 entry is stored as an
                // empty selectedTag, so picking it again while it is active does not match here
                // and reloads.
                if(tagNames.get(position).equals(selectedTag)){
                    //点击的相同的标签，不查询
                }else{
                    selectedTag = tagNames.get(position);
                    TextView tv_title = rootView.findViewById(R.id.tv_title);
                    // The title is set before the entry is mapped to empty, so it shows the
                    // entry's own text.
                    tv_title.setText(selectedTag);

                    if(selectedTag.equals("全部分类")){
                        // Empty drops the tag parameter, which requests the unfiltered list.
                        selectedTag = "";
                    }

                    loadProducts();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_selectTitle:
                // The title bar toggles the panel, while layout_spaceType only closes it.
                if (tagPanel.getVisibility() == View.GONE) {
                    tagPanel.setVisibility(View.VISIBLE);
                } else {
                    tagPanel.setVisibility(View.GONE);
                }
                break;
            case R.id.layout_spaceType:
                tagPanel.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onRequestSuccess(String tag, String url, String result) {
        if (ResponseUtil.handleStatus(rootView.getContext(), result) != 200) {
            ToastUtil.show(ResponseUtil.getErrorMessage(result));
            // A bad status on the product request switches to the data error layer, whose retry
            // reloads. A bad status on the tag request is only shown as a toast.
            if(url.contains(productListUrl)){
                layerFrame.showGetDataError();
            }
            return;
        }

        if(url.contains(productListUrl)){
            //借款产品列表
            ArrayList<Onloan> onloanData = parseOnloans(result);
            // An empty result shows the empty layer but leaves onloans holding the previous
            // products.
            if(onloanData != null && !onloanData.isEmpty()){
                layerFrame.showContent();

                onloans.clear();
                onloans.addAll(onloanData);

                onloanAdapter.notifyDataSetChanged();
            } else {
                layerFrame.showEmpty();
            }
        }else if(url.contains(tagListUrl)){
            //产品分类
            ArrayList<String> newTags = parseTags(result);
            if(newTags != null && !newTags.isEmpty()){
                tagNames.clear();
                // When tags load, 全部分类 is put first, so panel position 1 is the first server tag.
                tagNames.add("全部分类");
                tagNames.addAll(newTags);
                tagAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRequestFailure(String tag, String url, RequestFailureCode failureCode) {
        AppUtil.showRequestError(failureCode);

        if(url.contains(productListUrl)){
            // Connection failures get the network error layer and every other code gets the data
            // error layer; both retry with loadProducts.
            switch (failureCode){
                case NETWORK_CONNECT_FAILURE:
                    layerFrame.showNetWorkError();
                    break;
                default:
                    layerFrame.showGetDataError();
                    break;
            }
        }
    }

    private ArrayList<String> parseTags(String json){
        ArrayList<String> newTags = null;
        try{
            // The list is created before parsing, so malformed JSON yields the tags read so far
            // instead of null.
            newTags = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(json);
            JSONArray dataArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                // Each data element is read as a plain string; a tag carries only its name.
                String typeName = dataArray.getString(i);
                newTags.add(typeName);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return newTags;
    }

    private ArrayList<Onloan> parseOnloans(String json) {
        ArrayList<Onloan> newOnloans = null;
        try {
            // Same field mapping as FirstPageFragment's parser: a missing or mistyped field ends
            // parsing with the products read so far.
            newOnloans = new ArrayList<Onloan>();
            JSONObject jsonObject = new JSONObject(json);
            JSONArray ctArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < ctArray.length(); i++) {
                Onloan onloan = new Onloan();
                JSONObject jobj = ctArray.getJSONObject(i);
                onloan.setId(jobj.getInt("id"));
                onloan.setTitle(jobj.getString("title"));
                onloan.setSubTitle(jobj.getString("sub_title"));
                onloan.setBannerImg(AppUtil.baseUrl + jobj.getString("banner_img"));
                onloan.setBannerUrl(jobj.getString("banner_url"));
                onloan.setRate(jobj.getDouble("rate"));  //利率
                onloan.setRateUnit(jobj.getString("rate_unit"));  //利率单位
                onloan.setMoneyMin(jobj.getInt("money_min"));  //最低额度
                onloan.setMoneyMax(jobj.getInt("money_max"));  //最高额度
                onloan.setClickCount(jobj.getInt("click_count"));    //点击量

                newOnloans.add(onloan);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newOnloans;
    }
}
