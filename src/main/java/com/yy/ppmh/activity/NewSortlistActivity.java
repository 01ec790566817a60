/*
 * Lists newly updated cartoons fetched from a fixed endpoint, titled with the "sort_name" intent
 * extra, with pull-down refresh. initView sets up the list and adapter, then runs querydata once;
 * a pull from the top clears the list and runs it again. While a request is in flight the list
 * consumes every touch; a finished response appends the parsed items and restores touch, and every
 * error path ends the refresh through refreshFailed. Tapping an item that has an id passes it to
 * SaveUtil under "my_shelf_collect" and opens ReadActivity with that id.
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
import com.yy.ppmh.dhutils.SaveUtil;
import com.yy.ppmh.entity.CommonCartoonBean;
import com.yy.ppmh.framework.log.L;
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

/**
 * 更新分类
 */

public class NewSortlistActivity extends VehicleNoSwipbackActivity implements SwipyRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.recyclerview)
    private ListView listView;

    @ViewInject(R.id.swipyrefreshlayout)
    private SwipyRefreshLayout swipyrefreshlayout;


    /**
     * Shared between the adapter and the response callback: the adapter reads rows by position
     * from it, and responses append to it. It is created in initView before the adapter is
     * attached.
     */
    private ArrayList<CommonCartoonBean> sortlist;


    private ImgListAdapter sortAdapter;
    private String sort_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_list);
        ViewUtils.inject(this);
        super.initTop();
        initData();
        initView();
    }

    private void initData() {
        // sort_name is null when the extra is absent and is passed to setTitle unchanged.
        sort_name = getIntent().getStringExtra("sort_name");
        setTitle(sort_name);
    }

    private void initView() {
        sortlist = new ArrayList<>();
        swipyrefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipyrefreshlayout.setOnRefreshListener(this);
        // Only a top pull is enabled, so refresh always means a full reload.
        swipyrefreshlayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        sortAdapter = new ImgListAdapter();
        listView.setAdapter(sortAdapter);
        querydata();
    }


    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A listener returning true consumes every touch, so rows cannot be scrolled or tapped
        // while the list is emptied and refilled; the response or an error callback lifts this.
        listView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Any direction other than BOTTOM reloads. The list is cleared first because the response
        // appends; without clearing, a second 20-item load would show 40 rows.
        if (!(direction == SwipyRefreshLayoutDirection.BOTTOM)) {//刷新数据
            sortlist.clear();
            sortAdapter.notifyDataSetChanged();
            querydata();//发送请求,获取数据
        }
    }


    public void querydata() {
        Request<ArrayList<CommonCartoonBean>> req = new Request<>();
        req.setRequestMethod(Request.METHOD_GET);
        req.setBaseParser(new BaseParser<ArrayList<CommonCartoonBean>>() {
            public ArrayList<CommonCartoonBean> parseResData(String resBody) throws DataException {
                if (resBody != null && !resBody.equals("")) {
                    try {
                        // A malformed body is rethrown as DataException carrying the original
                        // exception's text, instead of escaping as an unchecked exception.
                        return (ArrayList<CommonCartoonBean>) JSON.parseArray(resBody, CommonCartoonBean.class);
                    } catch (Exception e) {
                        throw new DataException(String.valueOf(e));
                    }
                }
                // An empty body yields null, which onResponseFinished handles by adding nothing
                // while still ending the refresh.
                return null;
            }
        });
        try {
            req.setUrl("http://203.0.113.10:8080/yycomic/loadNewArchivesList");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Action action = new Action(this);
        action.setDefaultLoadingTipOpen(false);
        action.setShowErrorDialog(true);
        action.execute(req, new OnResponseListener<ArrayList<CommonCartoonBean>>() {

            @Override
            public void onResponseConnectionError(Request<ArrayList<CommonCartoonBean>> request, int statusCode) {
                refreshFailed();
            }

            @Override
            public void onResponseDataError(Request<ArrayList<CommonCartoonBean>> request) {
                refreshFailed();
            }

            @Override
            public void onResponseFinished(Request<ArrayList<CommonCartoonBean>> request, Response<ArrayList<CommonCartoonBean>> response) {
                if (response != null) {
                    ArrayList<CommonCartoonBean> sortdata = response.getT();
                    L.e("yinzl", "获取数据size is:" + (sortdata != null ? sortdata.size() : 0));
                    // Items are appended to whatever the list holds; after a refresh cleared it,
                    // 20 returned items give exactly 20 rows.
                    if (sortdata != null) {
                        sortlist.addAll(sortdata);
                        sortAdapter.notifyDataSetChanged();
                    }
                    // The indicator stops and a non-consuming listener replaces the blocking one,
                    // so the list responds to touch again.
                    swipyrefreshlayout.setRefreshing(false);
                    listView.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                }
            }

            @Override
            public void onResponseOtherError(Request<ArrayList<CommonCartoonBean>> request, Response.ErrorMsg errorMsg) {
                refreshFailed();
            }
        });
    }

    /**
     * A failed request ends the refresh as an answer does.
     */
    private void refreshFailed() {
        swipyrefreshlayout.setRefreshing(false);
        // Removing the listener restores normal touch handling, the same effect as the
        // non-consuming listener on success.
        listView.setOnTouchListener(null);
    }



    class ImgListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards against sortlist being null before initView has run.
            if(sortlist!=null){
                return sortlist.size();
            }
            else {
                return 0;
            }

        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position rather than the bean; callers that need data read
            // sortlist directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        SimpleDraweeView iv_item_imglsit;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            viewholder holder;
            // Rows are inflated and their child views looked up only once; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(NewSortlistActivity.this).inflate(R.layout.item_sort_list, parent, false);
                holder = new viewholder();
                holder.iv_item_sort_lsit = (SimpleDraweeView) convertView.findViewById(R.id.iv_item_sort_lsit);
                holder.tv_item_sort_lsit_name = (TextView) convertView.findViewById(R.id.tv_item_sort_lsit_name);
                holder.tv_item_sort_lsit_vip = (TextView) convertView.findViewById(R.id.tv_item_sort_lsit_vip);
                holder.tv_item_sort_lsit_tip = (TextView) convertView.findViewById(R.id.tv_item_sort_lsit_tip);
                holder.tv_item_sort_lsit_count = (TextView) convertView.findViewById(R.id.tv_item_sort_lsit_count);
                holder.tv_item_sort_lsit_time = (TextView) convertView.findViewById(R.id.tv_item_sort_lsit_time);
                convertView.setTag(holder);
            } else {
                holder = (viewholder) convertView.getTag();
            }
            // A recycled row may still carry the previous row's listener, so it is cleared first;
            // rows without an id then stay unclickable.
            convertView.setOnClickListener(null);
            if (sortlist != null&&sortlist.get(position)!=null) {
                holder.iv_item_sort_lsit.setImageURI(sortlist.get(position).getLitpic());
                holder.tv_item_sort_lsit_name.setText(sortlist.get(position).getTitle());
                holder.tv_item_sort_lsit_count.setText(sortlist.get(position).getShorttitle());
                holder.tv_item_sort_lsit_time.setText(sortlist.get(position).getPubdate());

                // Only items with a non-empty id get a click action, because ReadActivity is
                // opened with that id.
                if(!TextUtils.isEmpty(sortlist.get(position).getId())){
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is captured as final, so the click reads whatever sortlist
                            // holds at that index at click time.
                            ArrayList<CommonCartoonBean> cartoonBean=new ArrayList<CommonCartoonBean>();
                            cartoonBean.add(sortlist.get(position));
                            SaveUtil.setDataList("my_shelf_collect",cartoonBean);
                            Intent intent = new Intent();
                            intent.putExtra("detail_id",sortlist.get(position).getId());
                            intent.setClass(NewSortlistActivity.this, ReadActivity.class);
                            startActivity(intent);
                        }

                    });
                }


            }
            return convertView;
        }

        /**
         * The vip and tip views are looked up when a row is created, but getView never sets them,
         * so they keep the layout's content.
         */
        class viewholder {

            SimpleDraweeView iv_item_sort_lsit;
            TextView tv_item_sort_lsit_name;
            TextView tv_item_sort_lsit_vip;
            TextView tv_item_sort_lsit_tip;
            TextView tv_item_sort_lsit_count;
            TextView tv_item_sort_lsit_time;
        }
    }




}
