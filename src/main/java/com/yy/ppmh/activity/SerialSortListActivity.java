/*
 * Shows a list of serialized comics fetched with a single GET request whose JSON array answer is
 * parsed into SerialCartoonData items, appended to serialList and drawn by the inner adapter.
 * onCreate takes the screen title from the intent, wires the pull-to-refresh layout and sends the
 * first request. A top pull empties the list and asks again. serialList and the adapter are shared
 * by the refresh handler and the network callbacks, and each change to the list is followed by
 * notifyDataSetChanged. While a request is out the list swallows all touches; an answer or any of
 * the three error callbacks stops the spinner and frees the list again.
 */
package com.yy.ppmh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.yy.ppmh.R;
import com.yy.ppmh.alibaba.fastjson.JSON;
import com.yy.ppmh.entity.SerialCartoonData;
import com.yy.ppmh.framework.net.exception.DataException;
import com.yy.ppmh.framework.net.fgview.Action;
import com.yy.ppmh.framework.net.fgview.BaseParser;
import com.yy.ppmh.framework.net.fgview.OnResponseListener;
import com.yy.ppmh.framework.net.fgview.Request;
import com.yy.ppmh.framework.net.fgview.Response;
import com.yy.ppmh.xutils.view.ViewUtils;
import com.yy.ppmh.xutils.view.annotation.ViewInject;
import com.yy.ppmh.yinzldemo.VehicleNoSwipbackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:连载漫画列表
 */
public class SerialSortListActivity extends VehicleNoSwipbackActivity implements SwipyRefreshLayout.OnRefreshListener {
    /**
     * Filled by ViewUtils.inject from the layout set in onCreate, so it stays null until that
     * call.
     */
    @ViewInject(R.id.recyclerview)
    private ListView listView;
    @ViewInject(R.id.swipyrefreshlayout)
    private SwipyRefreshLayout swipyrefreshlayout;
    /**
     * Backing data for the adapter; created in initView before the first request is sent, so the
     * callbacks always find it set.
     */
    private List<SerialCartoonData> serialList;
    private String sort_name;
    private ImgListAdapter sortAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_list);
        // Injection has to follow setContentView, because the annotated fields are looked up among
        // the views of that layout.
        ViewUtils.inject(this);
        super.initTop();
        initData();
        // initView sends the first request at once, without showing the refresh spinner.
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        sort_name = intent.getStringExtra("sort_name");
        setTitle(sort_name);
    }

    private void initView() {
        serialList = new ArrayList<SerialCartoonData>();
        swipyrefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipyrefreshlayout.setOnRefreshListener(this);
        // Restricts pulling to the top edge of the list.
        swipyrefreshlayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        sortAdapter = new ImgListAdapter();
        listView.setAdapter(sortAdapter);
        requestSerialListData();
    }

    /**
     * Touches on the list are blocked until the request answers or fails.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // block touches on the list while a refresh is running
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event, so the ListView can neither scroll nor fire
                // row clicks until the listener is replaced.
                return true;
            }
        });
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            requestSerialListData();
        } else {
            // Emptying and notifying before the request makes the old rows vanish at once, and the
            // answer lands in an empty list: with 20 rows shown, a top pull drops to 0 and an
            // answer of 20 gives 20 rows, not 40.
            serialList.clear();
            sortAdapter.notifyDataSetChanged();
            requestSerialListData();
        }
    }

    private void requestSerialListData() {
        Request<ArrayList<SerialCartoonData>> req = new Request<ArrayList<SerialCartoonData>>();
        req.setRequestMethod(Request.METHOD_GET);
        req.setBaseParser(new BaseParser<ArrayList<SerialCartoonData>>() {

            @Override
            public ArrayList<SerialCartoonData> parseResData(String resBody)
                    throws DataException {
                // An empty or null body gives null instead of a DataException.
                if (resBody == null || resBody.equals(""))
                    return null;
                try {
                    return (ArrayList<SerialCartoonData>) JSON.parseArray(resBody, SerialCartoonData.class);
                } catch (Exception e) {
                    // Any parsing failure is rethrown as a DataException carrying the text of the
                    // original exception.
                    throw new DataException(String.valueOf(e));
                }
            }
        });
        try {
            req.setUrl("http://203.0.113.10:8080/yycomic/loadSerialList");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Action action = new Action(SerialSortListActivity.this);
        action.setDefaultLoadingTipOpen(false);
        action.setShowErrorDialog(true);
        action.execute(req, new OnResponseListener<ArrayList<SerialCartoonData>>() {

            @Override
            public void onResponseFinished(Request<ArrayList<SerialCartoonData>> request, Response<ArrayList<SerialCartoonData>> response) {
                // A null response leaves both the spinner and the touch block as they are.
                if (response != null) {
                    ArrayList<SerialCartoonData> t = response.getT();
                    if (t != null) {
                        // Results are appended, never replacing what is shown; only a top pull
                        // empties the list beforehand.
                        serialList.addAll(t);
                        sortAdapter.notifyDataSetChanged();
                    }
                    // Also reached after the first load, which never started the spinner, where
                    // stopping it has no visible effect.
                    swipyrefreshlayout.setRefreshing(false);
                    // A listener that returns false lets the ListView handle touches again, the
                    // same effect as the null listener set in refreshFailed.
                    listView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                }

            }

            @Override
            public void onResponseOtherError(Request<ArrayList<SerialCartoonData>> request, Response.ErrorMsg errorMsg) {
                refreshFailed();
            }

            @Override
            public void onResponseDataError(Request<ArrayList<SerialCartoonData>> request) {
                refreshFailed();
            }

            @Override
            public void onResponseConnectionError(Request<ArrayList<SerialCartoonData>> request, int responseCode) {
                refreshFailed();
            }
        });
    }

    /**
     * A failed request ends the refresh as an answer does.
     */
    private void refreshFailed() {
        swipyrefreshlayout.setRefreshing(false);
        // Removing the listener hands touch handling back to the ListView.
        listView.setOnTouchListener(null);
    }

    /**
     * Reads serialList directly, so rows show whatever the callbacks have appended once
     * notifyDataSetChanged has run.
     */
    class ImgListAdapter extends BaseAdapter {
        SimpleDraweeView iv_item_imglsit;

        @Override
        public int getCount() {
            if (serialList != null) {
                return serialList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            viewholder viewholder;
            // Each row is inflated once and then recycled; the holder kept in its tag saves
            // repeating the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(SerialSortListActivity.this).inflate(R.layout.item_sort_list, parent, false);
                viewholder = new viewholder();
                viewholder.iv_item_sort_lsit = (SimpleDraweeView) convertView.findViewById(R.id.iv_item_sort_lsit);
                viewholder.tv_item_sort_lsit_name = (TextView) convertView.findViewById(R.id.tv_item_sort_lsit_name);
                viewholder.tv_item_sort_lsit_vip = (TextView) convertView.findViewById(R.id.tv_item_sort_lsit_vip);
                viewholder.tv_item_sort_lsit_tip = (TextView) convertView.findViewById(R.id.tv_item_sort_lsit_tip);
                viewholder.tv_item_sort_lsit_count = (TextView) convertView.findViewById(R.id.tv_item_sort_lsit_count);
                viewholder.tv_item_sort_lsit_time = (TextView) convertView.findViewById(R.id.tv_item_sort_lsit_time);
                convertView.setTag(viewholder);
            } else {
                viewholder = (viewholder) convertView.getTag();
            }
            // A recycled row may still carry the listener of the item it showed before, so it is
            // cleared first; a row whose item has an empty id then stays unclickable.
            convertView.setOnClickListener(null);
            if (serialList != null) {
                if (serialList.get(position) != null) {
                    // Of the six holder views, only the image, name and count views are bound
                    // here.
                    viewholder.iv_item_sort_lsit.setImageURI(serialList.get(position).getLitpic());
                    viewholder.tv_item_sort_lsit_name.setText(serialList.get(position).getTypename());
                    viewholder.tv_item_sort_lsit_count.setText(serialList.get(position).getInfo());
                    if (!TextUtils.isEmpty(serialList.get(position).getId())) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                // The id is read when the row is tapped, by the position captured
                                // when the row was bound.
                                intent.putExtra("detail_id", serialList.get(position).getId());
                                intent.setClass(SerialSortListActivity.this, CartoonDetailsActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                }
            }
            return convertView;
        }

        /**
         * Cached in each row's tag; its fields mirror the views of item_sort_list.
         */
        class viewholder {
            SimpleDraweeView iv_item_sort_lsit;
            TextView tv_item_sort_lsit_name, tv_item_sort_lsit_tip, tv_item_sort_lsit_time, tv_item_sort_lsit_count, tv_item_sort_lsit_vip;
        }
    }
}
