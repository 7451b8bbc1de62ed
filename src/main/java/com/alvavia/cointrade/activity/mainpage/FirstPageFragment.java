/*
 * Builds the home page: an auto-advancing banner pager with a row of indicator dots, a short loan
 * product list, and two tiles that open TypeContentActivity with different titleName extras.
 * onCreateView finds the views and attaches the list adapter. It then sends the advert and product
 * requests through one HttpRequest, whose callbacks return to onRequestSuccess, which tells the
 * two responses apart by URL path. A successful advert response replaces banners and rebuilds the
 * pager adapter, the dots and the carousel timer. A product response replaces onloans and
 * refreshes the list. banners and dotViews must stay the same length, because the page listener
 * indexes one by the other.
 */
package com.alvavia.cointrade.activity.mainpage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.adapter.BannerPagerAdapter;
import com.alvavia.cointrade.adapter.ItemClickListener;
import com.alvavia.cointrade.adapter.LoanAdapter;
import com.alvavia.cointrade.activity.OnloanDetailsActivity;
import com.alvavia.cointrade.activity.TypeContentActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.Notice;
import com.alvavia.cointrade.bean.Onloan;
import com.alvavia.cointrade.httprequest.HttpRequest;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.AppUtil;
import com.alvavia.cointrade.util.DensityUtil;
import com.alvavia.cointrade.util.ResponseUtil;
import com.alvavia.cointrade.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 各种借贷选项和列表界面
 */

public class FirstPageFragment extends Fragment implements View.OnClickListener, ItemClickListener, HttpRequest.HttpCallback{

    private View rootView;
    private ViewPager bannerPager;
    private LinearLayout bannerDots;

    private ListView listView;    //借贷列表

    private BannerPagerAdapter bannerAdapter;
    private LoanAdapter onloanAdapter;

    /**
     * Holds one indicator per banner. refreshBannerDots rebuilds it whenever banners is refreshed,
     * and BannerPageListener indexes it by page position.
     */
    private ImageView[] dotViews;
    private Intent intent;

    private final String advertUrl = "/api/User/advertList";
    private final String productUrl = "/api/User/productList";

    /**
     * One instance serves both requests; the result of either arrives in onRequestSuccess or
     * onRequestFailure together with the requested url.
     */
    private HttpRequest request = new HttpRequest(this);

    private ArrayList<Notice> banners = new ArrayList<>();
    private ArrayList<Onloan> onloans = new ArrayList<>();

    //banner轮播
    private final int bannerMessage = 556;
    /**
     * Delay in milliseconds between automatic page changes, used both when the carousel starts and
     * for every later step.
     */
    private int bannerDelay = 4000;
    /**
     * Drives the carousel as a self-repeating message chain: each handled message moves the pager
     * one page and posts the next message bannerDelay later. The chain runs until
     * removeCallbacksAndMessages clears it.
     */
    private Handler bannerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case bannerMessage:
                    if(bannerPager != null && banners != null){
                        int nextIdx = bannerPager.getCurrentItem();
                        // Wraps from the last page back to the first: with 3 banners, page 0 goes
                        // to 1, 1 goes to 2, and 2 goes back to 0.
                        if (nextIdx < banners.size()-1) {   //互相轮播
                            nextIdx++;
                        } else {
                            nextIdx = 0;
                        }
                        bannerPager.setCurrentItem(nextIdx);
                        if(bannerHandler != null){
                            // Re-posting here is what keeps the carousel going; without it the
                            // pager would advance only once.
                            bannerHandler.sendEmptyMessageDelayed(bannerMessage,bannerDelay);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mainpage_firstpage_main,null);

        initListView();
        initBanner();

        onloanAdapter = new LoanAdapter(onloans,rootView.getContext(),this);
        listView.setAdapter(onloanAdapter);

        // Requests go out last, after listView has its adapter and bannerPager exists, because
        // onRequestSuccess updates both.
        loadAdverts();
        loadProducts();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Ends the carousel's message chain, which would otherwise keep the old views updating.
        bannerHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void initListView(){
        listView = rootView.findViewById(R.id.lv_firstPage);
    }

    private void initBanner(){
        bannerPager = rootView.findViewById(R.id.vp_banner);
        // refreshBannerDots replaces this listener with a fresh one each time it rebuilds the
        // dots.
        bannerPager.setOnPageChangeListener(new BannerPageListener());
        bannerDots = rootView.findViewById(R.id.ly_vpdian);

        rootView.findViewById(R.id.layout_sdxd).setOnClickListener(this);
        rootView.findViewById(R.id.layout_dejd).setOnClickListener(this);
    }

    private void loadAdverts(){
        ArrayMap<String, Object> map = new ArrayMap<>(2);
        map.put("device", 2);  //设备类型
        map.put("token", AppApplication.consumer.getToken());

        request.sendRequest(advertUrl,map);
    }

    private void loadProducts(){
        ArrayMap<String, Object> map = new ArrayMap<>(4);
        map.put("device", 2);  //设备类型
        map.put("token", AppApplication.consumer.getToken());
        // Asks for p 0 with psize 10; LoanFragment sends the same path with psize 1000.
        map.put("p", 0);
        map.put("psize", 10);

        request.sendRequest(productUrl,map);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_sdxd:
                intent = new Intent();
                intent.setClass(rootView.getContext(), TypeContentActivity.class);
                // TypeContentActivity receives only the titleName extra, so the two tiles differ
                // only in that title.
                intent.putExtra("titleName","闪电小贷");
                rootView.getContext().startActivity(intent);
                break;
            case R.id.layout_dejd:
                intent = new Intent();
                intent.setClass(rootView.getContext(), TypeContentActivity.class);
                intent.putExtra("titleName","大额借贷");
                rootView.getContext().startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(int type, int position) {
        // Only type 0 is acted on, and position is used directly as an index into onloans, the
        // list LoanAdapter was built on.
        if(type == 0){
            Intent intent1 = new Intent();
            intent1.setClass(rootView.getContext(), OnloanDetailsActivity.class);
            intent1.putExtra("onloan",onloans.get(position));
            rootView.getContext().startActivity(intent1);
        }
    }

    private void refreshBanner(){
        // With no banners, this detaches the pager adapter and stops the carousel, so no message
        // moves a pager that has no pages. onRequestSuccess calls this method only with a
        // non-empty list.
        if(banners == null || banners.isEmpty()){
            if(bannerAdapter != null){
                bannerAdapter.notifyDataSetChanged();
            }
            bannerPager.setAdapter(null);

            if(bannerHandler != null){
                bannerHandler.removeCallbacksAndMessages(null);
            }
        }else{
            // A new adapter is made on each refresh instead of notifying the old one.
            bannerAdapter = new BannerPagerAdapter(banners,rootView.getContext());
            bannerPager.setAdapter(bannerAdapter);

            if(bannerHandler != null){
                // Clearing first keeps a single message chain; otherwise each refresh would add
                // another chain and pages would advance more often.
                bannerHandler.removeCallbacksAndMessages(null);
                bannerHandler.sendEmptyMessageDelayed(bannerMessage,bannerDelay);
            }
        }

        refreshBannerDots();
    }

    private void refreshBannerDots(){
        // Builds one dot per banner with a left margin of DensityUtil.dp2px(5.0F). The first dot
        // starts selected, and the pager is reset to page 0 to match.
        if(banners != null && banners.size() > 0){
            bannerDots.removeAllViews();
            dotViews = new ImageView[banners.size()];

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layoutParams.setMargins(DensityUtil.dp2px(5.0F),0,0,0);

            for(int i=0;i<banners.size();i++){
                ImageView iv = new ImageView(rootView.getContext());
                iv.setLayoutParams(layoutParams);
                dotViews[i] = iv;
                if(i == 0){
                    iv.setImageResource(R.drawable.icon_patient_mainpage_banner_select);
                }else{
                    iv.setImageResource(R.drawable.icon_patient_mainpage_banner_unselect);
                }
                bannerDots.addView(dotViews[i]);
            }

            bannerPager.setCurrentItem(0);
            dotViews[0].setEnabled(true);
            bannerPager.setOnPageChangeListener(new BannerPageListener());
        }else{
            bannerDots.removeAllViews();
        }

    }

    class BannerPageListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageSelected(int position) {
            // Walks all banners and marks only the dot at position as selected, so dotViews must
            // be at least banners.size() long.
            for(int i=0;i<banners.size();i++){
                if(i == position){
                    dotViews[i].setImageResource(R.drawable.icon_patient_mainpage_banner_select);
                }else{
                    dotViews[i].setImageResource(R.drawable.icon_patient_mainpage_banner_unselect);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    public void onRequestSuccess(String tag, String url, String result) {
        // Any status other than 200 shows the server's error message and leaves banners and
        // onloans unchanged.
        if(ResponseUtil.handleStatus(rootView.getContext(),result) != 200){
            ToastUtil.show(ResponseUtil.getErrorMessage(result));
            return;
        }

        // Responses are told apart by whether url contains the request path, so each branch
        // handles only its own request.
        if(url.contains(advertUrl)){
            //广告
            ArrayList<Notice> newAdverts = parseAdverts(result);
            // An empty or unparsable advert response keeps the banners already shown.
            if(newAdverts != null && !newAdverts.isEmpty()){
                banners.clear();
                banners.addAll(newAdverts);

                refreshBanner();
            }
        }else if(url.contains(productUrl)){
            //借贷产品列表
            ArrayList<Onloan> newOnloans = parseOnloans(result);
            // Likewise, an empty product response keeps the current list.
            if(newOnloans != null && !newOnloans.isEmpty()){
                onloans.clear();
                onloans.addAll(newOnloans);

                onloanAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRequestFailure(String tag, String url, RequestFailureCode failureCode) {
        // Failures are only reported; the banners and the list keep what they had.
        AppUtil.showRequestError(failureCode);
    }

    private ArrayList<Notice> parseAdverts(String json){
        ArrayList<Notice> newAdverts = null;
        try{
            // The list exists before parsing starts, so a JSON error returns the entries read
            // before it, possibly none, rather than null.
            newAdverts = new ArrayList<Notice>();
            JSONObject jsonObject = new JSONObject(json);
            JSONArray dataArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                Notice advert = new Notice();
                JSONObject jobj = dataArray.getJSONObject(i);
                advert.setUrl(jobj.getString("url"));
                // pic is stored with AppUtil.baseUrl placed in front of the value from the
                // response, while url is kept as sent.
                advert.setPic(AppUtil.baseUrl + jobj.getString("pic"));

                newAdverts.add(advert);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return newAdverts;
    }

    private ArrayList<Onloan> parseOnloans(String json){
        ArrayList<Onloan> newOnloans = null;
        try {
            // Same partial-result rule as parseAdverts: a missing or mistyped field stops parsing
            // and returns the products read so far.
            newOnloans = new ArrayList<Onloan>();
            JSONObject jsonObject = new JSONObject(json);
            JSONArray ctArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < ctArray.length(); i++) {
                Onloan onloan = new Onloan();
                JSONObject jobj = ctArray.getJSONObject(i);
                onloan.setId(jobj.getInt("id"));
                onloan.setTitle(jobj.getString("title"));
                onloan.setSubTitle(jobj.getString("sub_title"));
                // Only banner_img gets the AppUtil.baseUrl prefix; banner_url is kept as sent.
                onloan.setBannerImg(AppUtil.baseUrl+ jobj.getString("banner_img"));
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
