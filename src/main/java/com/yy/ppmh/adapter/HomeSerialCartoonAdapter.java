/*
 * Binds SerialCartoonData items to the home serial list through HomeNewestCartoonAdapter's row
 * builder, so these rows look exactly like the other home lists. A null list shows no rows, and
 * each position is its own id.
 */
package com.yy.ppmh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.yy.ppmh.entity.SerialCartoonData;

import java.util.List;

/**
 * Items of HomeFragment's serial list: cover and serial name.
 */
public class HomeSerialCartoonAdapter extends BaseAdapter {
    private final Context context;
    private final List<SerialCartoonData> list;

    public HomeSerialCartoonAdapter(Context context, List<SerialCartoonData> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SerialCartoonData bean = list.get(position);
        // Passes typename where the other adapter passes title, so the row's text is the serial's
        // name.
        return HomeNewestCartoonAdapter.itemView(context, convertView, parent, bean.getLitpic(), bean.getTypename());
    }
}
