/*
 * Backs the shelf grid with a caller-owned list of CommonCartoonBean and a delete-mode flag that
 * decides what taps do. In normal mode a tap opens the item, a serial comic in
 * CartoonDetailsActivity and anything else in ReadActivity, passing its id as detail_id. In delete
 * mode each item shows a delete button, which removes the id from the saved my_shelf_collect data
 * through SaveUtil, refills the shown list from what remains and updates the optional count label.
 */
package com.yy.ppmh.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yy.ppmh.R;
import com.yy.ppmh.activity.CartoonDetailsActivity;
import com.yy.ppmh.activity.ReadActivity;
import com.yy.ppmh.dhutils.SaveUtil;
import com.yy.ppmh.entity.CommonCartoonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf grid. In delete mode each item shows a delete button that removes it from the saved
 * shelf; otherwise a tap opens the comic.
 */
public class ShelfAdapter extends BaseAdapter {
    private final Context context;
    private final List<CommonCartoonBean> list;
    private final TextView recordLabel;
    /**
     * Read both when binding and when tapping; showDeleteButton changes it and rebinds every
     * visible item.
     */
    private boolean deleteMode;

    public ShelfAdapter(Context context, List<CommonCartoonBean> list, TextView recordLabel) {
        this.context = context;
        this.list = list;
        this.recordLabel = recordLabel;
    }

    /**
     * notifyDataSetChanged reruns getView, so each delete button's visibility follows the new
     * mode.
     */
    public void showDeleteButton(boolean show) {
        deleteMode = show;
        notifyDataSetChanged();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shelf, parent, false);
            holder = new ViewHolder();
            holder.cover = (SimpleDraweeView) convertView.findViewById(R.id.iv_item_shelf);
            holder.title = (TextView) convertView.findViewById(R.id.tv_item_shelf);
            holder.delete = (ImageButton) convertView.findViewById(R.id.ib_item_shelf_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the listeners below capture this row's bean; both listeners are replaced on
        // every bind, so a recycled view never acts on the item it showed before.
        final CommonCartoonBean bean = list.get(position);
        if (!TextUtils.isEmpty(bean.getLitpic())) {
            holder.cover.setImageURI(Uri.parse(bean.getLitpic()));
        } else {
            holder.cover.setImageURI((Uri) null);
        }
        holder.title.setText(bean.getTitle());
        // GONE rather than INVISIBLE, so the button takes no space outside delete mode.
        holder.delete.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(bean.getId());
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In delete mode a tap on the item itself does nothing; only its delete button
                // acts.
                if (!deleteMode) {
                    open(bean);
                }
            }
        });
        return convertView;
    }

    private void delete(String id) {
        // The saved shelf decides what is shown: the list is rebuilt from what SaveUtil returns,
        // and a null result empties it.
        List<CommonCartoonBean> left = SaveUtil.deleteDataList("my_shelf_collect", id);
        // Copied first, so clearing list below cannot also empty the returned list when both are
        // the same object.
        List<CommonCartoonBean> copy = left == null ? new ArrayList<CommonCartoonBean>()
                : new ArrayList<CommonCartoonBean>(left);
        // Refilled in place because list is the caller's object and the field is final, so the
        // caller's reference keeps seeing the shelf.
        list.clear();
        list.addAll(copy);
        notifyDataSetChanged();
        if (recordLabel != null) {
            // For example, deleting one of three items sets the label to 当前浏览记录2本 (2 books in the
            // current browsing record).
            recordLabel.setText("当前浏览记录" + list.size() + "本");
        }
    }

    private void open(CommonCartoonBean bean) {
        Intent intent = new Intent();
        // Only TYPE_SERIAL_CARTOON opens the details screen; every other type goes straight to
        // reading.
        if (CommonCartoonBean.TYPE_SERIAL_CARTOON.equals(bean.getType())) {
            intent.setClass(context, CartoonDetailsActivity.class);
        } else {
            intent.setClass(context, ReadActivity.class);
        }
        intent.putExtra("detail_id", bean.getId());
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static class ViewHolder {
        SimpleDraweeView cover;
        TextView title;
        ImageButton delete;
    }
}
