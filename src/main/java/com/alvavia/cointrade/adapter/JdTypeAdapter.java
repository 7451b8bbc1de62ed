/*
 * Shows a list of strings as list rows, reusing recycled rows through a holder kept in each view's
 * tag. A tap on a row is reported to the ItemClickListener as area 1 with the row's position. A
 * null listener makes taps do nothing.
 */
package com.alvavia.cointrade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavia.cointrade.R;

import java.util.ArrayList;

public class JdTypeAdapter extends BaseAdapter {
    private ArrayList<String> items;
    private Context context;
    private ItemClickListener listener;

    public JdTypeAdapter(ArrayList<String> items, Context context, ItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final TypeViewHolder holder;
        if (view == null) {
            holder = new TypeViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.itemview_jdtype, null);
            holder.layoutMain = view.findViewById(R.id.layout_main);
            holder.typeText = view.findViewById(R.id.tv_type);
            view.setTag(holder);
        } else {
            holder = (TypeViewHolder) view.getTag();
        }

        holder.typeText.setText(items.get(position));

        // A new listener is set on every bind so that a recycled row reports its current position,
        // not the one it was first built for.
        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(1, position);
                }
            }
        });

        return view;
    }

    private class TypeViewHolder {

        private RelativeLayout layoutMain;
        private TextView typeText;

    }
}
