/*
 * Adapts a list of Notice banners to a ViewPager by inflating one page per notice in the
 * constructor and keeping every page for the adapter's lifetime. Each page loads its image
 * according to the notice's picture source and stores its index as a tag. One shared click
 * listener reads that tag to open the notice's url in PublicWebViewActivity. Pages are added to
 * the pager on demand and never removed, and no state is saved or restored.
 */
package com.alvavia.cointrade.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.PublicWebViewActivity;
import com.alvavia.cointrade.bean.Notice;

import java.util.ArrayList;

/**
 * 主页顶部顶部banner适配器
 *
 */
public class BannerPagerAdapter extends PagerAdapter {

    private ArrayList<Notice> banners;
    /**
     * Holds one page per banner in list order, so a page's index equals its banner's index and its
     * tag.
     */
    private ArrayList<View> views = new ArrayList<View>();
    private Context context;

    public BannerPagerAdapter(ArrayList<Notice> list, Context context) {
        this.banners = list;
        this.context = context;

        BannerClickListener listener = new BannerClickListener();

        int count = banners.size();
        for (int i = 0; i < count; i++) {

            View itemView = LayoutInflater.from(this.context).inflate(R.layout.itemview_mainpage_firstpage_banneritem, null);
            SimpleDraweeView imageView = itemView.findViewById(R.id.iv_loadpic);
            switch (banners.get(i).getPicSource()) {
                case 0:
                    imageView.setImageURI(Uri.parse(banners.get(i).getPic()));// 网络图片
                    break;
                case 1:
                    imageView.setImageURI(Uri.parse("res://" + context.getPackageName() + "/" + banners.get(i).getPicResId()));// 本地图片
                    break;
                case 2:
                    imageView.setImageURI(Uri.parse("file://" + banners.get(i).getPic()));// 存储卡图片
                    break;
            }
            itemView.setTag(i);
            itemView.setOnClickListener(listener);
            views.add(itemView);
        }
    }

    @Override
    public int getCount() {
        // Counted from the pages built in the constructor, so banners added to the list later are
        // not shown.
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the match.
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // 页面保持在ViewPager中，不移除
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Because destroyItem leaves pages attached, a page can be instantiated while it already
        // has a parent. addView then throws, the exception is ignored, and the same view is
        // returned.
        try {
            ((ViewPager) container).addView(views.get(position));
        } catch (Exception e) {
        }
        return views.get(position);
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public void finishUpdate(View container) {
    }

    class BannerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The tag set in the constructor gives the banner index. A banner with no url does
            // nothing when tapped.
            int position = Integer.valueOf(view.getTag().toString());
            if (TextUtils.isEmpty(banners.get(position).getUrl())) {
                return;
            }
            Intent intent = new Intent(context, PublicWebViewActivity.class);
            intent.putExtra("url", banners.get(position).getUrl());
            context.startActivity(intent);
        }
    }

}
