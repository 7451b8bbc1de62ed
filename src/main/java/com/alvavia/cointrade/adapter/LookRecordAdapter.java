/*
 * Binds LoanRecord entries to browsing-history rows, reusing recycled rows through a holder stored
 * in each view's tag. Each row shows the record's icon, title, amount range, rate and creation
 * time. A tap is passed to the ItemClickListener as area 0 with the position, and a null listener
 * makes taps do nothing.
 */
package com.alvavia.cointrade.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.bean.LoanRecord;
import com.alvavia.cointrade.util.DateUtil;

import java.util.ArrayList;

/**
 * 浏览记录列表adapter
 *
 */
public class LookRecordAdapter extends BaseAdapter {

    private ArrayList<LoanRecord> records;
    private Context context;
    private ItemClickListener listener;

    public LookRecordAdapter(ArrayList<LoanRecord> list, Context context, ItemClickListener l) {
        this.records = list;
        this.context = context;
        listener = l;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return records.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final LookRecordViewHolder holder;
        if (view == null) {
            holder = new LookRecordViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.itemview_mepage_lookrecord, null);
            holder.layoutMain = view.findViewById(R.id.layout_main);
            holder.icon = view.findViewById(R.id.iv_pic);
            holder.titleText = view.findViewById(R.id.tv_hint01);
            holder.amountRangeText = view.findViewById(R.id.tv_hint02);
            holder.rateInfoText = view.findViewById(R.id.tv_hint03);
            holder.dateText = view.findViewById(R.id.tv_hint06);
            view.setTag(holder);
        } else {
            holder = (LookRecordViewHolder) view.getTag();
        }

        // The placeholder is set first, then the record's image when its string is longer than one
        // character, so a recycled row never keeps the previous row's image.
        holder.icon.setImageURI(Uri.parse("res://" + context.getPackageName() + "/" + R.drawable.icon_banner_mr));
        if (records.get(position).getBannerImg() != null && records.get(position).getBannerImg().length() > 1) {
            holder.icon.setImageURI(Uri.parse(records.get(position).getBannerImg()));
        }
        holder.titleText.setText(records.get(position).getTitle());
        // For example, min 500 and max 3000 give 金额范围  500-3000, with two spaces after the label.
        holder.amountRangeText.setText("金额范围"+"  "+records.get(position).getMoneyMin()+"-"+records.get(position).getMoneyMax());
        // Joins rate unit, label and value: a unit of 月 and a rate of 0.8 give 月利率:  0.8%.
        holder.rateInfoText.setText(records.get(position).getRateUnit()+"利率:"+"  "+records.get(position).getRate()+"%");
        // The pattern puts two spaces between the date and the 24-hour time.
        holder.dateText.setText(DateUtil.formatDate(records.get(position).getCreateTime(),"yyyy/MM/dd  HH:mm"));

        // A new listener on each bind keeps the reported position in step with recycled rows.
        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(0, position);
                }
            }
        });

        return view;
    }

    private class LookRecordViewHolder {

        private LinearLayout layoutMain;
        private SimpleDraweeView icon;
        private TextView titleText;
        private TextView amountRangeText;
        private TextView rateInfoText;
        private TextView dateText;

    }

}
