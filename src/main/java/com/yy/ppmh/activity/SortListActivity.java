/*
 * Shows one category's comics page by page: each GET carries the category's typeId and the current
 * pageNo, and the JSON array answer is parsed into CommonCartoonBean items that are appended to
 * sortlist and drawn by the inner adapter. A top pull resets pageNo to 1 and empties the list,
 * while a bottom pull moves on to the next page. While a request is out the list swallows all
 * touches; an answer or any error callback stops the spinner and frees the list, and the error
 * path also steps pageNo back. Tapping a row with an id hands that item to SaveUtil and opens
 * ReadActivity with its id.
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
 * Description:分类漫画列表
 */
public class SortListActivity extends VehicleNoSwipbackActivity implements SwipyRefreshLayout.OnRefreshListener {
    /**
     * Filled by ViewUtils.inject in onCreate from the layout set just before, as is the refresh
     * layout below.
     */
    @ViewInject(R.id.recyclerview)
    private ListView listView;
    private ImgListAdapter sortAdapter;
    /**
     * sort_name becomes the screen title; typeId goes into every request URL.
     */
    private String sort_name, typeId;
    /**
     * Page number sent to the server, starting at 1; raised by bottom pulls, reset by top pulls
     * and lowered again when a request fails.
     */
    private int pageNo;
    /**
     * Shared by the adapter, the refresh handler and the response callback; changes are followed
     * by notifyDataSetChanged.
     */
    private ArrayList<CommonCartoonBean> sortlist;
    @ViewInject(R.id.swipyrefreshlayout)
    private SwipyRefreshLayout swipyrefreshlayout;
    private String indexFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_list);
        ViewUtils.inject(this);
        super.initTop();
        // Has to be 1 before initView runs, because its first querydata call puts pageNo into the
        // URL.
        pageNo = 1;
        // initData must come before initView for the same reason: the first request reads typeId.
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        sort_name = intent.getStringExtra("sort_name");
        typeId = intent.getStringExtra("typeId");

        setTitle(sort_name);
    }

    private void initView() {
        sortlist = new ArrayList<CommonCartoonBean>();
        swipyrefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipyrefreshlayout.setOnRefreshListener(this);
        sortAdapter = new ImgListAdapter();
        listView.setAdapter(sortAdapter);
        querydata();
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // block touches on the list while a refresh is running
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every event keeps the list from scrolling or taking row clicks until a
                // callback replaces this listener.
                return true;
            }
        });
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            // With pages 1 and 2 loaded, pageNo is 2; a bottom pull sets it to 3 and that page's
            // answer is appended after the rows already shown.
            pageNo++;
            querydata();
        } else {
            pageNo = 1;
            // The list is emptied and the adapter notified before the request, so page 1 is not
            // shown twice after its answer arrives.
            sortlist.clear();
            sortAdapter.notifyDataSetChanged();
            querydata();
        }
    }

    public void querydata() {
        Request<ArrayList<CommonCartoonBean>> req = new Request<ArrayList<CommonCartoonBean>>();
        req.setRequestMethod(Request.METHOD_GET);
        req.setBaseParser(new BaseParser<ArrayList<CommonCartoonBean>>() {

            @Override
            public ArrayList<CommonCartoonBean> parseResData(String resBody)
                    throws DataException {
                // An empty or null body gives null instead of a DataException; parsing failures
                // below are rethrown as DataException with the original exception's text.
                if (resBody == null || resBody.equals(""))
                    return null;
                try {
                    return (ArrayList<CommonCartoonBean>) JSON.parseArray(resBody, CommonCartoonBean.class);
                } catch (Exception e) {
                    throw new DataException(String.valueOf(e));
                }
            }
        });
        try {
            // The URL is built at call time from typeId and pageNo, so onRefresh must update
            // pageNo before calling querydata; indexFlag is always sent as 0, and a missing typeId
            // extra appears as the text null.
            req.setUrl("http://203.0.113.10:8080/yycomic/loadArchivesListById?typeId=" + typeId + "&indexFlag=0&pageNo=" + pageNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Action action = new Action(SortListActivity.this);
        action.setDefaultLoadingTipOpen(false);
        action.setShowErrorDialog(true);
        action.execute(req, new OnResponseListener<ArrayList<CommonCartoonBean>>() {

            @Override
            public void onResponseFinished(Request<ArrayList<CommonCartoonBean>> request, Response<ArrayList<CommonCartoonBean>> response) {
                // A null response leaves the spinner and the touch block as they are.
                if (response != null) {
                    ArrayList<CommonCartoonBean> t = response.getT();
                    if (t != null) {
                        L.e("yinzl", "获取数据size is:"+t.size());
                        // Appends the page to whatever earlier pages left in the list.
                        sortlist.addAll(t);
                        sortAdapter.notifyDataSetChanged();

                    }
                    swipyrefreshlayout.setRefreshing(false);
                    // A listener returning false lets the ListView handle touches again, as the
                    // null listener in refreshFailed does.
                    listView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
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

            @Override
            public void onResponseDataError(Request<ArrayList<CommonCartoonBean>> request) {
                refreshFailed();
            }

            @Override
            public void onResponseConnectionError(Request<ArrayList<CommonCartoonBean>> request, int responseCode) {
                refreshFailed();
            }
        });
    }

    /**
     * A failed request ends the refresh as an answer does, and the page a bottom pull asked for is
     * asked for again by the next one.
     */
    private void refreshFailed() {
        // Keeps pageNo at 1 or above: a failed page 1 stays at 1, while pageNo 4 after a bottom
        // pull drops back to 3, so the next bottom pull asks for 4 again.
        if (pageNo > 1) {
            pageNo--;
        }
        swipyrefreshlayout.setRefreshing(false);
        // Removing the listener hands touch handling back to the ListView.
        listView.setOnTouchListener(null);
    }

    class ImgListAdapter extends BaseAdapter {
        SimpleDraweeView iv_item_imglsit;

        @Override
        public int getCount() {
            if (sortlist != null) {
                return sortlist.size();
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
            // Each row is inflated once and then recycled; the holder in its tag saves repeating
            // the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(SortListActivity.this).inflate(R.layout.item_sort_list, parent, false);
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
            // A recycled row may still hold the listener of its previous item, so it is cleared
            // first; a row whose item has an empty id then stays unclickable.
            convertView.setOnClickListener(null);
            if (sortlist != null) {
                if (sortlist.get(position) != null) {
                    // Binds the image, title, short title and publish date; the vip and tip views
                    // are left as they are.
                    viewholder.iv_item_sort_lsit.setImageURI(sortlist.get(position).getLitpic());
                    viewholder.tv_item_sort_lsit_name.setText(sortlist.get(position).getTitle());
                    viewholder.tv_item_sort_lsit_count.setText(sortlist.get(position).getShorttitle());
                    viewholder.tv_item_sort_lsit_time.setText(sortlist.get(position).getPubdate());
                    if (!TextUtils.isEmpty(sortlist.get(position).getId())) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A new list holding only the tapped item is built on each tap and
                                // passed to SaveUtil under the my_shelf_collect key before
                                // ReadActivity opens.
                                ArrayList<CommonCartoonBean> myShelfList = new ArrayList<CommonCartoonBean>();

                                myShelfList.add(sortlist.get(position));

                                SaveUtil.setDataList("my_shelf_collect", myShelfList);

                                Intent intent = new Intent();
                                // The id is read at tap time from the position captured when the
                                // row was bound.
                                intent.putExtra("detail_id", sortlist.get(position).getId());
                                intent.setClass(SortListActivity.this, ReadActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                }
            }
            return convertView;
        }

        class viewholder {
            SimpleDraweeView iv_item_sort_lsit;
            TextView tv_item_sort_lsit_name, tv_item_sort_lsit_tip, tv_item_sort_lsit_time, tv_item_sort_lsit_count, tv_item_sort_lsit_vip;
        }
    }
}
