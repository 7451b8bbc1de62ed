/*
 * Binds Onloan items to list rows, reusing recycled rows through a holder stored in each view's
 * tag. Each bind rewrites every field of the row, including the icon and whether the applicant
 * count is visible, so nothing from the row's previous item remains. A tap reports area 0 and the
 * position to the ItemClickListener, and a null listener makes taps do nothing.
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
import com.alvavia.cointrade.bean.Onloan;

import java.util.ArrayList;

/**
 * 贷款列表adapter
 *
 */
public class LoanAdapter extends BaseAdapter {

    private ArrayList<Onloan> loans;
    private Context context;
    private ItemClickListener listener;

    public LoanAdapter(ArrayList<Onloan> list, Context context, ItemClickListener l) {
        this.loans = list;
        this.context = context;
        listener = l;
    }

    @Override
    public int getCount() {
        return loans.size();
    }

    @Override
    public Object getItem(int i) {
        return loans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final LoanViewHolder holder;
        if (view == null) {
            holder = new LoanViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.itemview_daikuan, null);
            holder.layoutMain = view.findViewById(R.id.layout_main);
            holder.icon = view.findViewById(R.id.iv_pic);
            holder.titleText = view.findViewById(R.id.tv_hint01);
            holder.descText = view.findViewById(R.id.tv_hint02);
            holder.periodText = view.findViewById(R.id.tv_hint03);
            holder.rateText = view.findViewById(R.id.tv_hint04);
            holder.annualRateText = view.findViewById(R.id.tv_hint05);
            holder.applyCountText = view.findViewById(R.id.tv_hint06);
            view.setTag(holder);
        } else {
            holder = (LoanViewHolder) view.getTag();
        }

        // The placeholder is set first on every bind. A banner image string replaces it only when
        // it is longer than one character, so null, empty or one-character values keep the
        // placeholder.
        holder.icon.setImageURI(Uri.parse("res://" + context.getPackageName() + "/" + R.drawable.icon_banner_mr));
        if (loans.get(position).getBannerImg() != null && loans.get(position).getBannerImg().length() > 1) {
            holder.icon.setImageURI(Uri.parse(loans.get(position).getBannerImg()));
        }
        holder.titleText.setText(loans.get(position).getTitle());
        holder.descText.setText(loans.get(position).getSubTitle());
        // Shows the amount range as min-max; for example, 1000 and 5000 give 1000-5000.
        holder.periodText.setText(loans.get(position).getMoneyMin() + "-" + loans.get(position).getMoneyMax());
        // The rate is printed as given with a percent sign, so 0.05 shows as 0.05%.
        holder.rateText.setText(loans.get(position).getRate() + "%");
        holder.annualRateText.setText(loans.get(position).getRateUnit() + "利率");
        // Zero or negative counts hide the line. Both branches set visibility because a recycled
        // row may still carry the other state.
        if (loans.get(position).getClickCount() > 0) {
            holder.applyCountText.setVisibility(View.VISIBLE);
            holder.applyCountText.setText(loans.get(position).getClickCount() + "人申请");
        } else {
            holder.applyCountText.setVisibility(View.GONE);
        }

        // Set again on each bind so the captured position matches the item now shown.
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

    private class LoanViewHolder {

        private LinearLayout layoutMain;
        private SimpleDraweeView icon;
        private TextView titleText;
        private TextView descText;
        private TextView periodText;
        private TextView rateText;
        private TextView annualRateText;
        private TextView applyCountText;

    }

}
