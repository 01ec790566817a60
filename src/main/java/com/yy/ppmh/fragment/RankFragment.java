/*
 * Shows a paged ranking of comics in a ListView inside a SwipyRefreshLayout that can be pulled
 * from the top or the bottom. initView wires the refresh listener and the adapter, then loads page
 * 1. Each pull changes pageNo, blocks list touches and calls querydata. On success its callbacks
 * append the parsed page to sortlist and end the refresh; on failure refreshFailed rolls pageNo
 * back. The adapter reads sortlist directly, so the list is changed in place and each change is
 * followed by notifyDataSetChanged. Tapping a row that has an id stores that comic under the shelf
 * key and opens ReadActivity.
 */
package com.yy.ppmh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.yy.ppmh.activity.ReadActivity;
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
import com.yy.ppmh.yinzldemo.VehicleFragment;

import java.util.ArrayList;

public class RankFragment extends VehicleFragment {
    /**
     * Page number put into the rank query. It starts at 1, grows by one on each bottom pull and
     * goes back to 1 on a top pull.
     */
    private int pageNo;

    @ViewInject(R.id.swipyrefreshlayout)
    private SwipyRefreshLayout swipyrefreshlayout;
    @ViewInject(R.id.recyclerview)
    private ListView listView;
    /**
     * Holds every loaded page, appended in order; the adapter binds its rows straight from this
     * list.
     */
    private ArrayList<CommonCartoonBean> sortlist;
    private ImgListAdapter sortAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank, null);
        // Fills the @ViewInject fields from the inflated view. initView reads swipyrefreshlayout
        // and listView, so this call has to come first.
        ViewUtils.inject(this, view);
        pageNo=1;
        initView();
        return view;
    }

    private void initView() {
        sortlist = new ArrayList<>();
        swipyrefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // block touches on the list until the response arrives
                listView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                // A bottom pull loads the next page while keeping the rows already shown: from
                // page 2 it asks for pageNo=3 and appends the result.
                if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    pageNo++;
                    querydata();
                } else {
                    pageNo = 1;
                    // The list is emptied before the request so the response handler's addAll
                    // rebuilds it from page 1.
                    sortlist.clear();
                    sortAdapter.notifyDataSetChanged();
                    querydata();
                }
            }
        });
        sortAdapter = new ImgListAdapter();
        listView.setAdapter(sortAdapter);
        // First load of page 1, made when the view is created without any pull gesture.
        querydata();
    }

    public void querydata() {
        Request<ArrayList<CommonCartoonBean>> req = new Request<>();
        req.setRequestMethod(Request.METHOD_GET);
        req.setBaseParser(new BaseParser<ArrayList<CommonCartoonBean>>() {
            @Override
            public ArrayList<CommonCartoonBean> parseResData(String resBody) throws DataException {
                // A missing or empty body parses to null rather than raising an error.
                if(resBody == null || resBody.equals("")) return null;
                ArrayList<CommonCartoonBean> list = null;
                try {
                    // Any exception in this block, including a failed cast to ArrayList, is
                    // rethrown as a DataException that carries the exception's text.
                    list = (ArrayList<CommonCartoonBean>) JSON.parseArray(resBody, CommonCartoonBean.class);
                } catch (Exception e) {
                    throw new DataException(String.valueOf(e));
                }
                return list;
            }
        });
        try {
            // The query string carries the current pageNo, so pageNo must be set before querydata
            // is called, as both branches of the refresh listener do.
            req.setUrl("http://203.0.113.10:8080/yycomic/archivesRank?pageNo=" + pageNo);
        } catch (Exception e) {
            // A failing setUrl only prints its stack trace; the request still goes on to execute.
            e.printStackTrace();
        }
        // The Action is built on the fragment's activity with the default loading tip turned off;
        // this code sets and clears the swipe layout's own spinner itself.
        Action action = new Action(getActivity());
        action.setDefaultLoadingTipOpen(false);
        action.setShowErrorDialog(true);
        action.execute(req, new OnResponseListener<ArrayList<CommonCartoonBean>>() {
            @Override
            public void onResponseFinished(Request<ArrayList<CommonCartoonBean>> request, Response<ArrayList<CommonCartoonBean>> response) {
                // A null list inside a non-null response still ends the refresh; a failed request
                // ends it in refreshFailed.
                if (response != null) {
                    ArrayList<CommonCartoonBean> list = response.getT();
                    // Logs the page size, or 0 when the list is null.
                    L.e("appdev", "获取数据size is:" + (list == null ? 0 : list.size()));
                    if (list != null) {
                        sortlist.addAll(list);
                        sortAdapter.notifyDataSetChanged();
                    }
                    // Stops the refresh spinner once a non-null response arrives.
                    swipyrefreshlayout.setRefreshing(false);
                    // Replaces the blocking listener with one that returns false, so the list
                    // handles touches again.
                    listView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                }
            }

            @Override
            public void onResponseDataError(Request<ArrayList<CommonCartoonBean>> request) {
                // Data, connection and other errors all go through refreshFailed, which rolls back
                // pageNo and unblocks the list.
                refreshFailed();
            }

            @Override
            public void onResponseConnectionError(Request<ArrayList<CommonCartoonBean>> request, int responseCode) {
                refreshFailed();
            }

            @Override
            public void onResponseOtherError(Request<ArrayList<CommonCartoonBean>> request,
                                           Response.ErrorMsg errormsg) {
                refreshFailed();
            }

        });
    }

    /**
     * A failed request ends the refresh as an answer does, and the page a bottom pull asked for is
     * asked for again by the next one.
     */
    private void refreshFailed() {
        // Page 1 is never decremented, so a failed top pull or a failed first load stays on page
        // 1. A failed bottom pull from page 3 to page 4 goes back to 3.
        if (pageNo > 1) {
            pageNo--;
        }
        swipyrefreshlayout.setRefreshing(false);
        // Clearing the listener lifts the touch block just as the false-returning listener does on
        // success.
        listView.setOnTouchListener(null);
    }

    /**
     * Binds sortlist entries to item_sort_list rows, reusing recycled rows through a viewholder
     * kept in each view's tag.
     */
    class ImgListAdapter extends BaseAdapter {
        SimpleDraweeView iv_item_imglsit;

        @Override
        public int getCount() {
            // sortlist is null only before initView runs; in that case the list shows no rows.
            if (sortlist != null) {
                return sortlist.size();
            }
            return 0;

        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the bean; rows read their data from sortlist
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            viewholder holder = null;
            // On a row's first use, the layout is inflated against parent without attaching it,
            // and the six child views are looked up once and kept in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_sort_list, parent, false);
                holder = new viewholder();
                holder.iv_item_sort_lsit = (SimpleDraweeView) convertView.findViewById(R.id.iv_item_sort_lsit);
                holder.tv_item_sort_lsit_name = (TextView) convertView.findViewById(R.id.tv_item_sort_lsit_name);
                holder.tv_item_sort_lsit_vip = (TextView) convertView.findViewById(R.id.tv_item_sort_lsit_vip);
                holder.tv_item_sort_lsit_tip = (TextView) convertView.findViewById(R.id.tv_item_sort_lsit_tip);
                holder.tv_item_sort_lsit_count = (TextView) convertView.findViewById(R.id.tv_item_sort_lsit_count);
                holder.tv_item_sort_lsit_time = (TextView) convertView.findViewById(R.id.tv_item_sort_lsit_time);
                convertView.setTag(holder);
            } else {
                // A recycled row reuses its cached child views.
                holder = (viewholder) convertView.getTag();
            }

            // A null entry gets no binding, so a recycled row keeps the previous item's image and
            // texts, but no click listener.
            convertView.setOnClickListener(null);
            if (sortlist != null && sortlist.get(position) != null) {
                // The image is loaded into the SimpleDraweeView by URI from getLitpic; the texts
                // come from the title, the short title and the publish date.
                holder.iv_item_sort_lsit.setImageURI(sortlist.get(position)
                        .getLitpic());
                holder.tv_item_sort_lsit_name.setText(sortlist.get(position)
                        .getTitle());
                holder.tv_item_sort_lsit_count.setText(sortlist.get(position)
                        .getShorttitle());
                holder.tv_item_sort_lsit_time.setText(sortlist.get(position)
                        .getPubdate());

                // A row opens the reader only when its id is non-empty.
                if (!TextUtils.isEmpty(sortlist.get(position).getId())) {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	// Builds a one-element list with the tapped comic and stores it under
                        	// "my_shelf_collect", the key ShelfFragment reads on resume.
                        	ArrayList<CommonCartoonBean> list = new ArrayList<CommonCartoonBean>();
                        	list.add(sortlist.get(position));
                            SaveUtil.setDataList("my_shelf_collect",list);
                            Intent intent = new Intent();
                            // ReadActivity gets the comic's id as detail_id. Because position is
                            // final, the listener reads that row's entry at tap time.
                            intent.putExtra("detail_id", sortlist.get(position).getId());
                            intent.setClass(getActivity(), ReadActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }
            return convertView;
        }

        /**
         * Caches the child views of one row, so getView need not look them up again when the row
         * is recycled.
         */
        class viewholder {
            SimpleDraweeView iv_item_sort_lsit;// 封面
            TextView tv_item_sort_lsit_tip;//标志
            TextView tv_item_sort_lsit_vip;
            TextView tv_item_sort_lsit_name;//标题
            TextView tv_item_sort_lsit_count;
            TextView tv_item_sort_lsit_time;//时间
        }

    }
}
