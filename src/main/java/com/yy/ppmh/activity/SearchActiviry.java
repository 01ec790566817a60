/*
 * Searches for cartoons by the name typed into a text field and pages through the results in a
 * list. Tapping the search button installs a pull-to-refresh listener and a new adapter, resets
 * pageNo to 1 and calls querydata. querydata posts the trimmed name and the page number and parses
 * the JSON body into CommonCartoonBean items. The response handler copies a non-empty page into
 * the shared sortlist, stops the spinner and lets the list take touches again, while every failure
 * goes through refreshFailed. Tapping a row that has an id stores that item under a fixed key and
 * opens ReadActivity with its id.
 */
package com.yy.ppmh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.yy.ppmh.R;
import com.yy.ppmh.alibaba.fastjson.JSON;
import com.yy.ppmh.dhutils.MyToast;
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
import java.util.HashMap;

public class SearchActiviry extends VehicleNoSwipbackActivity {

    @ViewInject(R.id.et_search)
    private EditText                         et_search;
    @ViewInject(R.id.recyclerview)
    private ListView                         listView;
    @ViewInject(R.id.swipyrefreshlayout)
    private SwipyRefreshLayout               swipyrefreshlayout;
    @ViewInject(R.id.imb_search)
    private ImageButton                      imb_search;
    /**
     * Items the adapter shows. The list is created once in initView and after that is only cleared
     * and refilled, so the adapter and every request share this one instance.
     */
    private ArrayList<CommonCartoonBean> sortlist;
    /**
     * Page number sent with each request. It starts at 1, goes up on a bottom pull, and
     * refreshFailed takes it back down, never below 1.
     */
    private int                              pageNo;
    /**
     * Null until the first search tap. The response handler calls notifyDataSetChanged on it, so
     * querydata must not run before that tap.
     */
    private ImgListAdapter sortAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Fills the @ViewInject fields from the inflated layout, so it has to follow
        // setContentView. initView uses those fields right after this.
        ViewUtils.inject(this);
        super.initTop();
        pageNo = 1;
        initView();
    }

    private void initView() {
        sortlist = new ArrayList<>();
        // Colors the refresh spinner cycles through while a request runs.
        swipyrefreshlayout.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        imb_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each search tap replaces the swipe listener, builds a new adapter over the same
                // sortlist and queries page 1.
                swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh(SwipyRefreshLayoutDirection direction) {
                        // Block list touches while a request is in flight
                        listView.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Returning true consumes every touch, so rows can't be tapped or
                                // scrolled until a response or a failure restores touches.
                                return true;
                            }
                        });
                        // A bottom pull asks for the next page, and a top pull empties the list at
                        // once and starts over. For example, after two bottom pulls pageNo is 3,
                        // and a top pull sets it back to 1.
                        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                            pageNo++;
                            querydata();
                        } else {
                            pageNo = 1;
                            sortlist.clear();
                            sortAdapter.notifyDataSetChanged();
                            querydata();
                        }
                    }
                });
                // The new adapter reads the same sortlist, so results for the previous term stay
                // on screen until a non-empty page replaces them.
                sortAdapter = new ImgListAdapter();
                listView.setAdapter(sortAdapter);
                // Reset so that a new search term starts from page 1 even after earlier bottom
                // pulls.
                pageNo = 1;
                querydata();
            }
        });
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return super.onCreatePanelMenu(featureId, menu);
    }

    /**
     * 查询数据
     */
    public void querydata() {
        Request<ArrayList<CommonCartoonBean>> req = new Request<ArrayList<CommonCartoonBean>>();
        req.setRequestMethod(Request.METHOD_POST);
        req.setBaseParser(new BaseParser<ArrayList<CommonCartoonBean>>() {
            @Override
            public ArrayList<CommonCartoonBean> parseResData(String resBody) throws DataException {
                // A null or empty body yields null, which onResponseFinished treats as an empty
                // result; a body that is not a list is a data error.
                if (resBody == null || resBody.equals("")) {
                    return null;
                } else {
                    try {
                        // The cast is needed because parseArray returns a List. Any parse failure,
                        // such as a JSON object where an array is expected, becomes a
                        // DataException that carries the exception text.
                        return (ArrayList<CommonCartoonBean>) JSON.parseArray(resBody, CommonCartoonBean.class);
                    } catch (Exception e) {
                        throw new DataException(String.valueOf(e));
                    }
                }
            }
        });
        HashMap<String, String> params = new HashMap<String, String>();
        // The name is trimmed, so a field holding only spaces is sent as an empty name.
        params.put("cartoonName", et_search.getText().toString().trim());
        params.put("pageNo", pageNo+"");
        try {
            req.setUrl("http://203.0.113.1:8080/yycomic/searchCartoon?");
            req.setRequestParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Action action = new Action(this);
        action.setDefaultLoadingTipOpen(false);
        action.setShowErrorDialog(true);
        // The three error callbacks all end in refreshFailed, and only onResponseFinished touches
        // the list data.
        action.execute(req, new OnResponseListener<ArrayList<CommonCartoonBean>>() {

            @Override
            public void onResponseDataError(Request<ArrayList<CommonCartoonBean>> request) {
                refreshFailed();
            }

            @Override
            public void onResponseConnectionError(Request<ArrayList<CommonCartoonBean>> request, int statusCode) {
                refreshFailed();
            }

            @Override
            public void onResponseFinished(Request<ArrayList<CommonCartoonBean>> req, Response<ArrayList<CommonCartoonBean>> res) {
                if (res != null) {
                    ArrayList<CommonCartoonBean> list = res.getT();
                    L.e("appdev","获取数据size is:"+(list == null ? 0 : list.size()));
                    // Each non-empty page replaces the whole list rather than adding to it, so
                    // after a bottom pull only the newest page is shown. An empty page leaves the
                    // list as it was.
                    if (null != list && list.size() > 0) {
                        sortlist.clear();
                        sortlist.addAll(list);
                        sortAdapter.notifyDataSetChanged();
                    }
                    // The toast appears only when this page is empty and nothing is left on
                    // screen, for example after a top pull has cleared the list and the first page
                    // comes back empty.
                    if ((list == null || list.size() == 0) && sortlist.size() == 0) {
                        MyToast.show(SearchActiviry.this, "暂无内容", 1500);
                    }
                    swipyrefreshlayout.setRefreshing(false);
                    // List touches are re-enabled here and in refreshFailed.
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
        });
    }

    /**
     * A failed request ends the refresh as an answer does, and the page a bottom pull asked for is
     * asked for again by the next one.
     */
    private void refreshFailed() {
        // Example: a bottom pull raised pageNo from 2 to 3 and then failed, so pageNo goes back to
        // 2. A failure on page 1 leaves it at 1.
        if (pageNo > 1) {
            pageNo--;
        }
        swipyrefreshlayout.setRefreshing(false);
        // A null listener has the same effect as the listener returning false in
        // onResponseFinished.
        listView.setOnTouchListener(null);
    }

    /**
     * Reads straight from the outer sortlist, so once notifyDataSetChanged is called it shows
     * whatever the response handler last put there.
     */
    class ImgListAdapter extends BaseAdapter {
        SimpleDraweeView iv_item_imglsit;

        @Override
        public int getCount() {
            if (sortlist != null)
                return sortlist.size();
            else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the bean; getView reads sortlist directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            viewholder holder = null;
            // A row is inflated only when there is no recycled view. The holder kept in the view's
            // tag spares the findViewById lookups when the row is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(SearchActiviry.this).inflate(R.layout.item_sort_list, parent, false);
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
            // For a null entry, the recycled row keeps whatever it showed before, but no click
            // listener.
            convertView.setOnClickListener(null);
            if (null != sortlist && sortlist.get(position) != null) {
                holder.iv_item_sort_lsit.setImageURI(sortlist.get(position).getLitpic());
                holder.tv_item_sort_lsit_name.setText(sortlist.get(position).getTitle());
                holder.tv_item_sort_lsit_count.setText(sortlist.get(position).getShorttitle());
                holder.tv_item_sort_lsit_time.setText(sortlist.get(position).getPubdate());
                // Rows without an id stay unclickable, because the listener was cleared above.
                if (!TextUtils.isEmpty(sortlist.get(position).getId())) {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is captured by the listener, so the tap reads sortlist at
                            // that index when it happens, not when the row was bound.
                            ArrayList<CommonCartoonBean> list = new ArrayList<CommonCartoonBean>();
                            list.add(sortlist.get(position));
                            // The tapped item is wrapped in a one-element list and handed to
                            // SaveUtil under this key before ReadActivity starts.
                            SaveUtil.setDataList("my_shelf_collect", list);
                            Intent intent = new Intent();
                            // ReadActivity receives the item's id under the detail_id extra.
                            intent.putExtra("detail_id", sortlist.get(position).getId());
                            intent.setClass(SearchActiviry.this, ReadActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }
            return convertView;
        }

        /**
         * Holds one row's child views. One holder is created per inflated row and kept in that
         * row's tag.
         */
        class viewholder {
            TextView           tv_item_sort_lsit_name, tv_item_sort_lsit_vip, tv_item_sort_lsit_tip, tv_item_sort_lsit_count,
                    tv_item_sort_lsit_time;
            SimpleDraweeView iv_item_sort_lsit;
        }
    }
}
