/*
 * Binds a list of CommonCartoonBean to home rows, each showing a cover loaded by Fresco from
 * litpic and the title. Row building lives in the package-private itemView, which
 * HomeSerialCartoonAdapter also calls, so both adapters inflate the same layout and share one
 * ViewHolder type, and a change there affects both lists.
 */
package com.yy.ppmh.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yy.ppmh.R;
import com.yy.ppmh.entity.CommonCartoonBean;

import java.util.List;

/**
 * Items of HomeFragment's horizontal lists: cover and title.
 */
public class HomeNewestCartoonAdapter extends BaseAdapter {
    private final Context context;
    private final List<CommonCartoonBean> list;

    public HomeNewestCartoonAdapter(Context context, List<CommonCartoonBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows no rows, so getItem and getView are never asked for a position.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonCartoonBean bean = list.get(position);
        return itemView(context, convertView, parent, bean.getLitpic(), bean.getTitle());
    }

    /**
     * A home row's item, cover and name; HomeSerialCartoonAdapter's items are the same.
     */
    static View itemView(Context context, View convertView, ViewGroup parent, String litpic, String name) {
        ViewHolder holder;
        // Inflates only when there is no recycled row; the holder goes in the tag so later binds
        // skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_cartoon, parent, false);
            holder = new ViewHolder();
            holder.cover = (SimpleDraweeView) convertView.findViewById(R.id.iv_item_home_cartoon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_home_cartoon);
            convertView.setTag(holder);
        } else {
            // A recycled row always carries a ViewHolder, since every row of this layout is made
            // above.
            holder = (ViewHolder) convertView.getTag();
        }
        // An empty or null litpic clears the image explicitly; otherwise a recycled row would keep
        // the previous item's cover.
        if (!TextUtils.isEmpty(litpic)) {
            holder.cover.setImageURI(Uri.parse(litpic));
        } else {
            holder.cover.setImageURI((Uri) null);
        }
        holder.name.setText(name);
        return convertView;
    }

    /**
     * Caches one row's two child views.
     */
    static class ViewHolder {
        SimpleDraweeView cover;
        TextView name;
    }
}
