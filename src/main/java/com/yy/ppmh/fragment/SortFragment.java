/*
 * Shows the comic channels in a GridView, each cell with a name and an icon looked up by channel
 * id, and opens SortListActivity for the tapped channel. onCreateView restores type, hides the top
 * bar when type is 1, starts the channel request, sets the adapter and then fills the id-to-icon
 * map. The success callback appends the parsed channels to sortlist and notifies the adapter. The
 * error callbacks leave the grid as it is.
 */
package com.yy.ppmh.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.ppmh.R;
import com.yy.ppmh.activity.SortListActivity;
import com.yy.ppmh.alibaba.fastjson.JSON;
import com.yy.ppmh.entity.SortBean;
import com.yy.ppmh.framework.log.L;
import com.yy.ppmh.framework.net.exception.DataException;
import com.yy.ppmh.framework.net.fgview.Action;
import com.yy.ppmh.framework.net.fgview.BaseParser;
import com.yy.ppmh.framework.net.fgview.OnResponseListener;
import com.yy.ppmh.framework.net.fgview.Request;
import com.yy.ppmh.framework.net.fgview.Response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The lint suppression covers the constructor with an argument. type is also stored in the
 * arguments, so an instance rebuilt through the no-argument constructor keeps it.
 */
@SuppressLint("ValidFragment")
public class SortFragment extends Fragment {
    /**
     * Display mode, set by the constructor or read from the arguments. A value of 1 hides
     * rl_sort_top. Any other value keeps it, including the 0 of a fragment created with no
     * arguments.
     */
    private int type;
    private GridView gv_sort;
    private RelativeLayout rl_sort_top;
    private SortAdapter sortAdapter;
    private ArrayList<SortBean> sortlist;
    /**
     * Maps a channel id to its icon resource. initdata fills it, and imgid reads it when rows are
     * bound.
     */
    private HashMap<String, Integer> map_pic = new HashMap<>();

    public SortFragment(int type) {
        this.type=type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    public SortFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sort, container, false);
        if (getArguments() != null) type = getArguments().getInt("type");
        rl_sort_top = (RelativeLayout)view.findViewById(R.id.rl_sort_top);
        initView(view);
        // initdata runs after the request has been started; the map is only read later, when rows
        // are bound.
        initdata();
        return view;
    }


    private void initdata() {
        // Only these six ids have icons. For example, "12" maps to icon_sort_kong, while an id of
        // "6" gets 0.
        map_pic.put("1", R.drawable.icon_sort_ai);
        map_pic.put("2", R.drawable.icon_sort_you);
        map_pic.put("3", R.drawable.icon_sort_gao);
        map_pic.put("4", R.drawable.icon_sort_mo);
        map_pic.put("5", R.drawable.icon_sort_xing);
        map_pic.put("12", R.drawable.icon_sort_kong);

    }


    private void initView(View view) {
        // rl_sort_top must already be found before this runs; onCreateView finds it just before
        // calling initView.
        if (type==1) rl_sort_top.setVisibility(View.GONE);
        sortlist = new ArrayList<>();
        querydata();
        sortAdapter = new SortAdapter();
        gv_sort = (GridView)view.findViewById(R.id.gv_sort);
        gv_sort.setAdapter(sortAdapter);
    }

    /**
     * The icon of a channel id in map_pic; 0, no icon, for any other id.
     */
    private int imgid(String num) {
        Integer id = map_pic.get(num);
        return id == null ? 0 : id.intValue();
    }

    public void querydata() {
        Request<ArrayList<SortBean>> req = new Request<ArrayList<SortBean>>();
        req.setRequestMethod(Request.METHOD_GET);
        req.setBaseParser(new BaseParser<ArrayList<SortBean>>() {
            @Override
            public ArrayList<SortBean> parseResData(String resBody) throws DataException {
                // A missing or empty body gives null, so the grid stays unchanged; a body that is
                // not a channel list is a data error.
                if (resBody == null || resBody.equals(""))
                    return null;
                ArrayList<SortBean> list = null;
                try {
                    // Any exception in this block, including a failed cast of the parsed list,
                    // becomes a DataException that carries the exception's text.
                    list = (ArrayList<SortBean>) JSON.parseArray(resBody, SortBean.class);
                } catch (Exception e) {
                    throw new DataException(String.valueOf(e));
                }

                return list;

            }
        });
        try {
            // A fixed URL with no query parameters, so every call asks for the full channel list.
            req.setUrl("http://203.0.113.10:8080/yycomic/loadChannelList");
        } catch (Exception e) {
            // A failing setUrl only prints its stack trace; the request is still executed.
            e.printStackTrace();
        }
        Action action = new Action(getActivity());
        action.setDefaultLoadingTipOpen(false);
        action.setShowErrorDialog(true);
        action.execute(req, new OnResponseListener<ArrayList<SortBean>>() {
            @Override
            public void onResponseFinished(Request<ArrayList<SortBean>> request, Response<ArrayList<SortBean>> response) {
                if (response != null) {
                    ArrayList<SortBean> list = response.getT();
                    // Logs the channel count, or 0 when the list is null.
                    L.e("appdev", "获取数据size is:" + (list == null ? 0 : list.size()));
                    if (list != null) {
                        // Appended, never cleared. Each call of querydata on this fragment adds
                        // the channels again.
                        sortlist.addAll(list);
                        sortAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onResponseDataError(Request<ArrayList<SortBean>> request) {
            }

            @Override
            public void onResponseConnectionError(Request<ArrayList<SortBean>> request, int responseCode) {
            }

            @Override
            public void onResponseOtherError(Request<ArrayList<SortBean>> request,
                                           Response.ErrorMsg errormsg) {

            }

        });
    }

    /**
     * Binds sortlist entries to item_sort cells, caching the two child views in each cell's tag.
     */
    class SortAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // There is no null check here: initView creates sortlist before this adapter is set on
            // the grid.
            return sortlist.size();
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
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // The cell is inflated with no parent, so the layout's root parameters are not
                // resolved against the grid.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_sort, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_item_sort = (ImageView)convertView.findViewById(R.id.iv_item_sort);
                viewHolder.tv_item_sort = (TextView)convertView.findViewById(R.id.tv_item_sort);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A null entry is not bound, so a recycled cell keeps the name, icon and click
            // listener of the last entry it showed.
            if (sortlist != null && sortlist.get(position) != null) {
                viewHolder.tv_item_sort.setText(sortlist.get(position).getTypename());
                // imgid returns 0 for an id without an icon, and setImageResource(0) leaves the
                // cell with no image.
                viewHolder.iv_item_sort.setImageResource(imgid(sortlist.get(position).getId()));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), SortListActivity.class);
                        // SortListActivity gets indexFlag "0" together with the channel's id and
                        // name. Because position is final, the tap reads that entry of sortlist.
                        intent.putExtra("indexFlag", "0");
                        intent.putExtra("typeId", sortlist.get(position).getId());
                        intent.putExtra("sort_name", sortlist.get(position).getTypename());
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }



        /**
         * Holds a cell's icon and name views, so recycled cells skip findViewById.
         */
        class ViewHolder {
            private ImageView iv_item_sort;
            private TextView tv_item_sort;

        }
    }
}
