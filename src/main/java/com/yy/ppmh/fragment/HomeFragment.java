/*
 * Builds the home screen: a looping banner pager over a dot indicator, followed by seven
 * horizontal comic rows (newest, serialized and five category rows). initView wires the views,
 * gives each row an empty backing list with an adapter, and fires one GET request per row. Each
 * response callback appends its parsed items to that row's list and refreshes the adapter. The
 * banner starts from five entries parsed from a built-in JSON string and appends whatever the
 * banner request returns. A Handler advances the pager every sleepTime milliseconds while isRun is
 * true; onResume starts that loop and onPause stops it.
 */
package com.yy.ppmh.fragment;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yy.ppmh.R;
import com.yy.ppmh.activity.CartoonDetailsActivity;
import com.yy.ppmh.activity.NewSortlistActivity;
import com.yy.ppmh.activity.ReadActivity;
import com.yy.ppmh.activity.SerialSortListActivity;
import com.yy.ppmh.activity.SortListActivity;
import com.yy.ppmh.adapter.HomeNewestCartoonAdapter;
import com.yy.ppmh.adapter.HomeSerialCartoonAdapter;
import com.yy.ppmh.alibaba.fastjson.JSON;
import com.yy.ppmh.dhutils.SaveUtil;
import com.yy.ppmh.entity.CommonCartoonBean;
import com.yy.ppmh.entity.SerialCartoonData;
import com.yy.ppmh.framework.log.L;
import com.yy.ppmh.framework.net.exception.DataException;
import com.yy.ppmh.framework.net.fgview.Action;
import com.yy.ppmh.framework.net.fgview.BaseParser;
import com.yy.ppmh.framework.net.fgview.OnResponseListener;
import com.yy.ppmh.framework.net.fgview.Request;
import com.yy.ppmh.framework.net.fgview.Response;
import com.yy.ppmh.view.HorizontalListView;
import com.yy.ppmh.view.viewpager.InfiniteLoopViewPager;
import com.yy.ppmh.view.viewpager.InfiniteLoopViewPagerAdapter;
import com.yy.ppmh.xutils.sample.utils.PubUtils;
import com.yy.ppmh.yinzldemo.VehicleFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomeFragment extends VehicleFragment {
    /**
     * Banner pager; setInfiniteAdapter gives it this fragment, mHandler and the wrapped adapter.
     */
    private InfiniteLoopViewPager viewPager_home;
    
    /**
     * Each horizontal row shares myFingerGestureListener, so vertical drags can still reach the
     * outer ScrollView.
     */
    private HorizontalListView hlv_home_newest;//最新漫画
    private HorizontalListView hlv_home_serial;//连载漫画
    
    private HorizontalListView hlv_home_girl;
    private HorizontalListView hlv_home_hot_blood;
    private HorizontalListView hlv_home_laugh;
    private HorizontalListView hlv_home_baozou;
    private HorizontalListView hlv_home_kongbu;
    
    /**
     * Holds one dot ImageView per banner entry; setFaceCurPage indexes its children by banner
     * position.
     */
    private LinearLayout dots_container;
    
    private HomeNewestCartoonAdapter newestAdapter;
    private HomeSerialCartoonAdapter serialAdapter;
    
    /**
     * Backing lists are created once in initView and shared with their adapters; responses only
     * append to them, so every list change is followed by notifyDataSetChanged on the matching
     * adapter.
     */
    private List<SerialCartoonData> serialList;
    private List<CommonCartoonBean> newestList;
    private HomeNewestCartoonAdapter girlAdapter;
    private List<CommonCartoonBean> girlList;
    private HomeNewestCartoonAdapter hotBloodAdapter;
    private List<CommonCartoonBean> hotBloodList;
    private HomeNewestCartoonAdapter laughAdapter;
    private List<CommonCartoonBean> laughList;
    private HomeNewestCartoonAdapter baozouAdapter;
    private List<CommonCartoonBean> baozouList;
    private HomeNewestCartoonAdapter kongbuAdapter;
    private List<CommonCartoonBean> kongbuList;
    
    private TextView tv_more_newest;
    private TextView tv_more_serial;
    private TextView tv_more_girl;
    private TextView tv_more_hot_blood;
    private TextView tv_more_laugh;
    private TextView tv_more_baozou;
    private TextView tv_more_kongbu;
    
    /**
     * Category ids are sent as typeId in the row requests and the "more" intents. They also select
     * which list a requestSortData response fills; any other id is logged and then dropped.
     */
    private static final int TYPE_GIRL = 1;//爱情 女孩
    private static final int TYPE_HOT_BLOOD = 2;//热血男孩
    private static final int TYPE_LAUGH = 3;//搞笑
    private static final int TYPE_BAOZOU = 4;//暴走
    private static final int TYPE_KONGBU = 12;//恐怖
    
    /**
     * Wraps MyLoopViewPagerAdapter; the banner response calls notifyDataSetChanged on it after
     * appending entries.
     */
    private InfiniteLoopViewPagerAdapter pagerAdapter;
    /**
     * Starts as the five built-in entries from getBannerData; requestBannerData appends to it and
     * never replaces it.
     */
    private List<CommonCartoonBean> bannerList;//存储banner数据
    
    /**
     * Drives auto-scroll: message 0 advances one page and re-posts itself, and message 1 only
     * re-posts message 0.
     */
    private Handler mHandler;// 用来更新界面
    /**
     * Set true in onResume and false in onPause; the Handler re-posts the next tick only while it
     * is true.
     */
    public boolean isRun = false;// 循环标识,用于实现手动操纵
    /**
     * Public flag; while it is true the Handler stops re-posting, so the loop ends after the
     * current tick.
     */
    public boolean isDown = false;// 左右滑动标识,更细右滑动
    /**
     * Delay in milliseconds between automatic page advances, and before the first one after
     * onResume.
     */
    private int sleepTime = 2000;// 循环时间间隔
    
    /**
     * Outer vertical scroller; the row touch listener toggles whether it may intercept a gesture.
     */
    private ScrollView sv_home;
    
    /**
     * Gesture start and end points shared by all seven rows; each ACTION_DOWN overwrites the
     * start.
     */
    private float x1 = 0, x2 = 0; // 坐标
    private float y1 = 0, y2 = 0; // 坐标
    
    //以下两个字段存放本地数据作为Banner的数据的备用图片数据
    private int[] localImageResource = { R.drawable.banner_first, R.drawable.banner_second,
        R.drawable.banner_third, R.drawable.banner_four, R.drawable.banner_five };
    /**
     * Paired by index with localImageResource, and both hold five entries. A page shows the
     * bundled drawable only when the banner list also has exactly five entries and the entry's id
     * equals the id at the same index.
     */
    private String[] localImageIds = { "60", "56", "58", "59", "298" };

    /**
     * Inflates without attaching to container (the fragment system attaches it), then does all
     * wiring in initView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initView(view);
        return view;
    }
    
    /**
     * The order matters here. Lists and adapters must exist before the requests run, because each
     * response callback appends to a list and notifies its adapter. bannerList must be assigned
     * before requestBannerData, and pagerAdapter must exist before that request's callback runs.
     */
    private void initView(View view) {
        viewPager_home = (InfiniteLoopViewPager) view.findViewById(R.id.viewPager_home);
        sv_home = (ScrollView) view.findViewById(R.id.sv_home);
        hlv_home_newest = (HorizontalListView) view.findViewById(R.id.hlv_home_newest);
        hlv_home_serial = (HorizontalListView) view.findViewById(R.id.hlv_home_serial);
        hlv_home_girl = (HorizontalListView) view.findViewById(R.id.hlv_home_girl);
        hlv_home_hot_blood = (HorizontalListView) view.findViewById(R.id.hlv_home_hot_blood);
        hlv_home_laugh = (HorizontalListView) view.findViewById(R.id.hlv_home_laugh);
        hlv_home_baozou = (HorizontalListView) view.findViewById(R.id.hlv_home_baozou);
        hlv_home_kongbu = (HorizontalListView) view.findViewById(R.id.hlv_home_kongbu);
        dots_container = (LinearLayout) view.findViewById(R.id.dots_container);
        tv_more_newest = (TextView) view.findViewById(R.id.tv_more_newest);
        tv_more_serial = (TextView) view.findViewById(R.id.tv_more_serial);
        tv_more_girl = (TextView) view.findViewById(R.id.tv_more_girl);
        tv_more_hot_blood = (TextView) view.findViewById(R.id.tv_more_hot_blood);
        tv_more_laugh = (TextView) view.findViewById(R.id.tv_more_laugh);
        tv_more_baozou = (TextView) view.findViewById(R.id.tv_more_baozou);
        tv_more_kongbu = (TextView) view.findViewById(R.id.tv_more_kongbu);
        
        // The newest and serial "more" links open their own list screens, passing only a display
        // name. The five category links go through loadMoreCartoon.
        tv_more_newest.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), NewSortlistActivity.class);
                intent.putExtra("sort_name", "最新漫画");
                startActivity(intent);
            }
        });
        
        tv_more_serial.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SerialSortListActivity.class);
                intent.putExtra("sort_name", "连载漫画");
                startActivity(intent);
            }
        });
        
        tv_more_girl.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                loadMoreCartoon(TYPE_GIRL);
            }
        });
        
        tv_more_hot_blood.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                loadMoreCartoon(TYPE_HOT_BLOOD);
            }
        });
        
        tv_more_laugh.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                loadMoreCartoon(TYPE_LAUGH);
            }
        });
        
        tv_more_baozou.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                loadMoreCartoon(TYPE_BAOZOU);
            }
        });
        
        tv_more_kongbu.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                loadMoreCartoon(TYPE_KONGBU);
            }
        });

        
        // Adapters hold these same list instances, so later addAll calls show up after
        // notifyDataSetChanged without setting a new adapter.
        newestList = new ArrayList<CommonCartoonBean>();
        newestAdapter = new HomeNewestCartoonAdapter(getActivity(), newestList);
        hlv_home_newest.setAdapter(newestAdapter);
        
        serialList = new ArrayList<SerialCartoonData>();
        serialAdapter = new HomeSerialCartoonAdapter(getActivity(), serialList);
        hlv_home_serial.setAdapter(serialAdapter);
        
        girlList = new ArrayList<CommonCartoonBean>();
        girlAdapter = new HomeNewestCartoonAdapter(getActivity(), girlList);
        hlv_home_girl.setAdapter(girlAdapter);
        
        hotBloodList = new ArrayList<CommonCartoonBean>();
        hotBloodAdapter = new HomeNewestCartoonAdapter(getActivity(), hotBloodList);
        hlv_home_hot_blood.setAdapter(hotBloodAdapter);
        
        laughList = new ArrayList<CommonCartoonBean>();
        laughAdapter = new HomeNewestCartoonAdapter(getActivity(), laughList);
        hlv_home_laugh.setAdapter(laughAdapter);
        
        baozouList = new ArrayList<CommonCartoonBean>();
        baozouAdapter = new HomeNewestCartoonAdapter(getActivity(), baozouList);
        hlv_home_baozou.setAdapter(baozouAdapter);
        
        kongbuList = new ArrayList<CommonCartoonBean>();
        kongbuAdapter = new HomeNewestCartoonAdapter(getActivity(), kongbuList);
        hlv_home_kongbu.setAdapter(kongbuAdapter);
        
        // Dots are drawn for the five built-in entries now; the banner response redraws them for
        // the grown list.
        bannerList = getBannerData();
        requestBannerData();
        addDots(bannerList.size());
        
        // MyLoopViewPagerAdapter reports Integer.MAX_VALUE pages and maps each one onto bannerList
        // with a modulo.
        pagerAdapter = new InfiniteLoopViewPagerAdapter(new MyLoopViewPagerAdapter());
        
        // Each message checks the banner size first. With zero or one entry, paging is disabled
        // and the message is dropped without re-posting, so auto-scroll stays stopped until the
        // next onResume posts again.
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                if (bannerList.size() <= 1) {
                    viewPager_home.setCanScroll(false);
                    return;
                }
                else {
                    viewPager_home.setCanScroll(true);
                }

                // The re-post happens only while isRun is true and isDown is false. Clearing
                // either flag lets the pending chain end after one more message.
                switch (msg.what)
                {
                    // 循环信息
                    case 0:
                        // Uses an animated scroll; the unbounded page count lets this keep going
                        // forward instead of wrapping back to page 0.
                        viewPager_home.setCurrentItem(viewPager_home.getCurrentItem() + 1, true);
                        // 如果循环状态为真继续发送循环，该判断主要用于左右滑动之后停止循环。
                        if (isRun && isDown == false)
                        {
                            this.sendEmptyMessageDelayed(0, sleepTime);
                        }

                        break;
                    // 发送恢复信息
                    case 1:
                        // 如果循环状态为真发送循环，该判断主要用于左右滑动之后停止循环。
                        if (isRun && isDown == false)
                        {
                            this.sendEmptyMessageDelayed(0, sleepTime);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // The pager gets the Handler as well as the adapter, so it can post messages to this loop.
        viewPager_home.setInfiniteAdapter(HomeFragment.this, mHandler, pagerAdapter);
        viewPager_home.setOnPageChangeListener(new MyOnPageChangeListener());

        // Serial rows hold SerialCartoonData, so a CommonCartoonBean is built by hand: typename
        // becomes the title and the type is TYPE_SERIAL_CARTOON. This row opens the details
        // screen, while the other rows open the reader.
        hlv_home_serial.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommonCartoonBean bean = new CommonCartoonBean();
                bean.setId(serialList.get(position).getId());
                bean.setLitpic(serialList.get(position).getLitpic());
                bean.setTitle(serialList.get(position).getTypename());
                bean.setType(CommonCartoonBean.TYPE_SERIAL_CARTOON);

                ArrayList<CommonCartoonBean> list = new ArrayList<CommonCartoonBean>();
                list.add(bean);
                // The one-element list goes to SaveUtil under the same key that readCartoon and
                // the banner click use.
                SaveUtil.setDataList("my_shelf_collect", list);

                Intent intent = new Intent();
                intent.setClass(getActivity(), CartoonDetailsActivity.class);
                intent.putExtra("detail_id", serialList.get(position).getId());
                startActivity(intent);
            }
        });

        // The listener returns false, so each row still receives the events and scrolls or clicks
        // as usual.
        hlv_home_newest.setOnTouchListener(myFingerGestureListener);
        hlv_home_serial.setOnTouchListener(myFingerGestureListener);
        hlv_home_girl.setOnTouchListener(myFingerGestureListener);
        hlv_home_hot_blood.setOnTouchListener(myFingerGestureListener);
        hlv_home_laugh.setOnTouchListener(myFingerGestureListener);
        hlv_home_baozou.setOnTouchListener(myFingerGestureListener);
        hlv_home_kongbu.setOnTouchListener(myFingerGestureListener);
        
        // Position indexes straight into the row's backing list, which holds exactly what the
        // adapter shows.
        hlv_home_newest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                readCartoon(newestList.get(position));
            }
        });
        
        hlv_home_girl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               readCartoon(girlList.get(position));
            }
        });
        
        hlv_home_hot_blood.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                readCartoon(hotBloodList.get(position));
            }
        });
        
        hlv_home_laugh.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                readCartoon(laughList.get(position));
            }
        });
        
        hlv_home_baozou.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                readCartoon(baozouList.get(position));
            }
        });
        
        hlv_home_kongbu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                readCartoon(kongbuList.get(position));
            }
        });

        // The seven requests are independent; each fills only its own row, in whatever order the
        // responses arrive.
        requestNewestData();
        requestSerialListData();
        requestSortData(TYPE_GIRL);
        requestSortData(TYPE_HOT_BLOOD);
        requestSortData(TYPE_LAUGH);
        requestSortData(TYPE_BAOZOU);
        requestSortData(TYPE_KONGBU);
    }
    
    // 竖直滑动明显时交给ScrollView处理，否则由横向列表处理
    private View.OnTouchListener myFingerGestureListener = new View.OnTouchListener() {

        // Compares the drag since ACTION_DOWN, with a 100-pixel bias toward horizontal. For dy=150
        // and dx=30, 150-100=50>30, so the ScrollView may take the gesture. For dy=120 and dx=40,
        // 20<40, so interception is disallowed and the row keeps it.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                x1 = event.getX();
                y1 = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE)
            {
                x2 = event.getX();
                y2 = event.getY();
                if (Math.abs(y2 - y1) - 100 > Math.abs(x2 - x1))
                {
                    sv_home.requestDisallowInterceptTouchEvent(false);
                }
                else
                {
                    sv_home.requestDisallowInterceptTouchEvent(true);
                }
            }
            // Returning false never consumes the event; the listener only adjusts the parent's
            // interception.
            return false;
        }
    };

    
    /**
     * Parses a fixed JSON array of five entries into a mutable list, which later responses append
     * to.
     */
    private List<CommonCartoonBean> getBannerData() {
        String resBody = "[{\"click\":\"185\",\"id\":\"318\",\"litpic\":\"http://203.0.113.10/uploads/170116/1-1F116001U0Q4.jpg\",\"money\":\"0\",\"pubdate\":\"2016-08-08\",\"shorttitle\":\"魔卡少女樱-clear card篇\",\"title\":\"sq\"}," +
                "{\"click\":\"75\",\"id\":\"316\",\"litpic\":\"http://203.0.113.10/uploads/170116/1-1F11600111NY.jpg\",\"money\":\"0\",\"pubdate\":\"2016-08-03\",\"shorttitle\":\"软软和花开\",\"title\":\"软软和花开\"}," +
                "{\"click\":\"110\",\"id\":\"313\",\"litpic\":\"http://203.0.113.10/uploads/170115/1-1F11523592I58.jpg\",\"money\":\"0\",\"pubdate\":\"2016-08-03\",\"shorttitle\":\"你好筋肉女\",\"title\":\"你好筋肉女\"}," +
                "{\"click\":\"116\",\"id\":\"305\",\"litpic\":\"http://203.0.113.10/uploads/170113/1-1F113162Q0610.jpg\",\"money\":\"0\",\"pubdate\":\"2016-08-03\",\"shorttitle\":\"当神不让\",\"title\":\"当神不让\"}," +
                "{\"click\":\"187\",\"id\":\"301\",\"litpic\":\"http://203.0.113.10/uploads/170112/1-1F112231224G7.jpg\",\"money\":\"0\",\"pubdate\":\"2016-08-03\",\"shorttitle\":\"同居男闺蜜\",\"title\":\"同居男闺蜜\"}]";
        // The returned list must allow addAll, since requestBannerData's callback appends to it in
        // place.
        return JSON.parseArray(resBody, CommonCartoonBean.class);
    }
    
    /**
     * Used by all five category rows and the newest row. It records the bean under
     * "my_shelf_collect", then opens ReadActivity with the bean's id as "detail_id".
     */
    private void readCartoon(CommonCartoonBean bean) {
      //添加到我的书架的收藏
        ArrayList<CommonCartoonBean> list = new ArrayList<CommonCartoonBean>();
        list.add(bean);
        SaveUtil.setDataList("my_shelf_collect", list);
        L.d("111111111111111111111", list.toString());
        
        Intent intent = new Intent();
        intent.setClass(getActivity(), ReadActivity.class);
        intent.putExtra("detail_id", bean.getId());
        startActivity(intent);
    }
    
    /**
     * Maps a category id to a display name and opens SortListActivity with indexFlag "0". An id
     * outside the five constants keeps sortName empty. Example: TYPE_KONGBU sends typeId "12".
     */
    private void loadMoreCartoon(int sortId) {
        String sortName = "";
        Intent intent = new Intent();
        intent.setClass(getActivity(), SortListActivity.class);
        intent.putExtra("indexFlag", "0");
        intent.putExtra("typeId", "" + sortId);
        //将typeid转换成对应的sortName
        if (sortId == TYPE_GIRL) {
            sortName = "爱情";
        } else if (sortId == TYPE_HOT_BLOOD) {
            sortName = "友情";
        } else if (sortId == TYPE_LAUGH) {
            sortName = "搞笑漫画";
        } else if (sortId == TYPE_BAOZOU) {
            sortName = "暴走漫画";
        } else if (sortId == TYPE_KONGBU) {
            sortName = "恐怖漫画";
        }

        intent.putExtra("sort_name", sortName);
        startActivity(intent);
    }


    /**
     * Rebuilds the indicator from scratch, so repeated calls never stack dots. Each dot is 8dp
     * square with 3dp side margins. Only index 0 starts highlighted, whatever page the pager is
     * on.
     */
    private void addDots(int len) {
        dots_container.removeAllViews();
        for (int i = 0; i < len; i++) {
            ImageView iv = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dptopx(8), dptopx(8));
            params.setMargins(dptopx(3), 0, dptopx(3), 0);
            iv.setLayoutParams(params);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setPadding(dptopx(5), dptopx(5), dptopx(5), dptopx(5));
            if (i == 0) {
                iv.setBackgroundResource(R.drawable.dot_p);
            } else {
                iv.setBackgroundResource(R.drawable.dot_n);
            }
            dots_container.addView(iv);
        }
    }
    
    /**
     * Highlights dot page % size and dims the rest; for example, page 7 with 5 banners lights dot
     * 2. The size check comes first, which keeps the modulo from dividing by zero; when bannerList
     * is empty, neither loop runs and nothing changes.
     */
    public void setFaceCurPage(int page) {
        if (bannerList.size() > 0) {
            for (int i = 0; i < bannerList.size(); i++) {
                if (i == page % bannerList.size()) {
                    dots_container.getChildAt(i).setBackgroundResource(R.drawable.dot_p);
                } else {
                    dots_container.getChildAt(i).setBackgroundResource(R.drawable.dot_n);
                }
            }
        } else {
            for (int i = 0; i < bannerList.size(); i++) {
                if (i == page % bannerList.size()) {
                    dots_container.getChildAt(i).setBackgroundResource(R.drawable.dot_p);
                } else {
                    dots_container.getChildAt(i).setBackgroundResource(R.drawable.dot_n);
                }
            }
        }
    }
    
    /**
     * Converts dp to pixels through PubUtils.dip2px against the host activity.
     */
    private int dptopx(int i) {
        return PubUtils.dip2px(getActivity(), i);
    }
    
    /**
     * Only onPageSelected does any work; the scroll-state cases fall through with no action.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * These values equal ViewPager's own SCROLL_STATE_IDLE, DRAGGING and SETTLING constants.
         */
        public static final int SCROLL_STATE_DRAGGING = 1;
        public static final int SCROLL_STATE_IDLE = 0;
        public static final int SCROLL_STATE_SETTLING = 2;

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
            case SCROLL_STATE_IDLE:
                break;
            case SCROLL_STATE_DRAGGING:
                break;
            case SCROLL_STATE_SETTLING:
                break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Receives the raw pager position; setFaceCurPage reduces it with a modulo over the banner
         * count.
         */
        @Override
        public void onPageSelected(int position) {
            setFaceCurPage(position);// 点内容下方的小点，哪个处于高亮显示
        }
    }
    
    /**
     * A page factory that is never exhausted: each position creates a new Drawee view, and
     * destroyItem removes it, so only pages held by the pager stay attached.
     */
    private class MyLoopViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount()
        {
            // Integer.MAX_VALUE makes the page count effectively unbounded, so the pager can keep
            // stepping forward; the real entry is always position % bannerList.size().
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        /**
         * Builds a new hierarchy per page. A gray placeholder and failure image are used, and
         * FOCUS_CROP with focus point (0,0) keeps the image's top-left corner in view.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {
            SimpleDraweeView mSimpleDraweeView = new SimpleDraweeView(getActivity());

            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
            GenericDraweeHierarchy hierarchy = builder
                    .setPlaceholderImage(getResources().getDrawable(R.color.gray_bg))
                    .setFailureImage(getResources().getDrawable(R.color.gray_bg), ScalingUtils.ScaleType.FIT_XY)
                    .setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP)
                    .setActualImageFocusPoint(new PointF(0.0f, 0.0f))
                    .build();

            if (bannerList.size() > 0) {
                mSimpleDraweeView.setHierarchy(hierarchy);
                // Computed once and captured by the click listener. For example, position 12 with
                // 5 entries gives 2.
                final int currPagePosition = position % bannerList.size();
                // The bundled drawable is used only when the list length is exactly five and the
                // id at that index matches localImageIds; otherwise the entry's litpic URL is
                // loaded. After server entries are appended, the length exceeds five, so every
                // page takes the URL path.
                if (bannerList.size() == localImageResource.length) {
                    if (bannerList.get(currPagePosition).getId().equals(localImageIds[currPagePosition])) {
                        mSimpleDraweeView.setImageResource(localImageResource[currPagePosition]);
                    } else {
                        mSimpleDraweeView.setImageURI(bannerList.get(currPagePosition).getLitpic());
                    }
                } else {
                    mSimpleDraweeView.setImageURI(bannerList.get(currPagePosition).getLitpic());
                }

                // A click does the same as readCartoon: it stores the entry under
                // "my_shelf_collect" and opens ReadActivity with its id.
                mSimpleDraweeView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ArrayList<CommonCartoonBean> list = new ArrayList<CommonCartoonBean>();
                        // The page opens the banner it shows, whatever the list has grown to since.
                        list.add(bannerList.get(currPagePosition));
                        SaveUtil.setDataList("my_shelf_collect", list);

                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ReadActivity.class);
                        intent.putExtra("detail_id", bannerList.get(currPagePosition).getId());
                        startActivity(intent);
                    }
                });
            } else {
                // With no entries the page gets only the gray placeholder and no click listener,
                // so it cannot open anything.
                hierarchy.setPlaceholderImage(R.color.gray_bg);
                mSimpleDraweeView.setHierarchy(hierarchy);
            }

            // The view is also returned as the key object, which isViewFromObject matches by
            // identity.
            container.addView(mSimpleDraweeView);
            return mSimpleDraweeView;

        }
    }
    
    /**
     * Fetches banner entries. parseResData turns the body into a list, and the response appends it
     * to bannerList, then redraws the dots and refreshes the pager. The three error callbacks are
     * empty, so a failed request leaves the built-in entries as they are.
     */
    private void requestBannerData() {
    	Request<ArrayList<CommonCartoonBean>> req=new Request<ArrayList<CommonCartoonBean>>();
        req.setRequestMethod(Request.METHOD_GET);
    	req.setBaseParser(new BaseParser<ArrayList<CommonCartoonBean>>()
    	{
    		@Override
    		public ArrayList<CommonCartoonBean> parseResData(String resBody) throws DataException
    		{
    			// A null or empty body yields null. The response handler then skips it and the banner
    			// list stays as it is; a body that fails to parse is a data error.
    			ArrayList<CommonCartoonBean> t=null;
    			if(resBody!=null&&!resBody.equals(""))
    			{
    				try {
    					t=(ArrayList<CommonCartoonBean>) JSON.parseArray(resBody, CommonCartoonBean.class);
    				} catch (Exception e) {
    					throw new DataException(String.valueOf(e));
    				}
    			}
    			return t;
    		}
    	});
        try
        {
            // setUrl sits in a try block; if it throws, the exception is only printed and
            // execution still goes on to the request.
            req.setUrl("http://203.0.113.10:8080/yycomic/loadBannerList");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // The loading tip is turned off for every home request, so the seven requests don't each
        // show one; error dialogs stay on.
        Action action=new Action(getActivity());
        action.setDefaultLoadingTipOpen(false);
        action.setShowErrorDialog(true);
        action.execute(req, new OnResponseListener<ArrayList<CommonCartoonBean>>() {

            @Override
            public void onResponseFinished(Request<ArrayList<CommonCartoonBean>> request,
                    Response<ArrayList<CommonCartoonBean>> response) {
                // A null response or a null parsed list is skipped, so an empty body leaves the
                // row unchanged.
                if (response != null) {
                    ArrayList<CommonCartoonBean> list = response.getT();
                    if (list != null) {
                        // Appends rather than replaces, so a second response for the same request
                        // would add its entries again.
                        bannerList.addAll(list);
                        addDots(bannerList.size());
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onResponseDataError(Request<ArrayList<CommonCartoonBean>> request) {
                
            }

            @Override
            public void onResponseConnectionError(Request<ArrayList<CommonCartoonBean>> request, int statusCode) {
                
            }

            @Override
            public void onResponseOtherError(Request<ArrayList<CommonCartoonBean>> request,
                    Response.ErrorMsg errorMsg) {
                
            }
            
        });
    }
    
    /**
     * Same pattern as the banner request, but the parsed list only fills the newest row and has no
     * dot or pager work.
     */
    private void requestNewestData() {
    	Request<ArrayList<CommonCartoonBean>> req=new Request<ArrayList<CommonCartoonBean>>();
        req.setRequestMethod(Request.METHOD_GET);
    	req.setBaseParser(new BaseParser<ArrayList<CommonCartoonBean>>()
    	{
    		@Override
    		public ArrayList<CommonCartoonBean> parseResData(String resBody) throws DataException
    		{
    			ArrayList<CommonCartoonBean> t=null;
    			if(resBody!=null&&!resBody.equals(""))
    			{
    				try {
    					t=(ArrayList<CommonCartoonBean>) JSON.parseArray(resBody, CommonCartoonBean.class);
    				} catch (Exception e) {
    					throw new DataException(String.valueOf(e));
    				}
    			}
    			return t;
    		}
    	});
        try
        {
            req.setUrl("http://203.0.113.10:8080/yycomic/loadNewArchivesList");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        Action action=new Action(getActivity());
        action.setDefaultLoadingTipOpen(false);
        action.setShowErrorDialog(true);
        action.execute(req, new OnResponseListener<ArrayList<CommonCartoonBean>>() {

            @Override
            public void onResponseFinished(Request<ArrayList<CommonCartoonBean>> request,
                    Response<ArrayList<CommonCartoonBean>> response) {
                if (response != null) {
                    ArrayList<CommonCartoonBean> list = response.getT();
                    if (list != null) {
                        // Appends to the list the adapter holds; each call keeps earlier entries.
                        newestList.addAll(list);
                        newestAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onResponseDataError(Request<ArrayList<CommonCartoonBean>> request) {
                
            }

            @Override
            public void onResponseConnectionError(Request<ArrayList<CommonCartoonBean>> request, int statusCode) {
                
            }

            @Override
            public void onResponseOtherError(Request<ArrayList<CommonCartoonBean>> request,
                    Response.ErrorMsg errorMsg) {
                
            }
            
        });
    }
    
    /**
     * Differs from the other row requests only in parsing SerialCartoonData, which the serial item
     * click converts into a CommonCartoonBean.
     */
    private void requestSerialListData() {
        Request<ArrayList<SerialCartoonData>> req = new Request<ArrayList<SerialCartoonData>>();
        req.setRequestMethod(Request.METHOD_GET);
        req.setBaseParser(new BaseParser<ArrayList<SerialCartoonData>>() {
            @Override
            public ArrayList<SerialCartoonData> parseResData(String resBody) throws DataException {
                ArrayList<SerialCartoonData> t = null;
                if (resBody != null && !resBody.equals("")) {
                    try {
                        // A malformed body is rethrown as DataException with the cause's text,
                        // which the error path receives instead of a list.
                        t = (ArrayList<SerialCartoonData>) JSON.parseArray(resBody, SerialCartoonData.class);
                    } catch (Exception e) {
                        throw new DataException(String.valueOf(e));
                    }
                }
                return t;
            }
        });
        try {
            req.setUrl("http://203.0.113.10:8080/yycomic/loadSerialList");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Action action = new Action(getActivity());
        action.setDefaultLoadingTipOpen(false);
        action.setShowErrorDialog(true);
        action.execute(req, new OnResponseListener<ArrayList<SerialCartoonData>>() {

            @Override
            public void onResponseFinished(Request<ArrayList<SerialCartoonData>> request,
                    Response<ArrayList<SerialCartoonData>> response) {
                if (response != null) {
                    ArrayList<SerialCartoonData> list = response.getT();
                    if (list != null) {
                        // Fills the list that the serial row's click handler indexes by position.
                        serialList.addAll(list);
                        serialAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onResponseDataError(Request<ArrayList<SerialCartoonData>> request) {

            }

            @Override
            public void onResponseConnectionError(Request<ArrayList<SerialCartoonData>> request, int statusCode) {

            }

            @Override
            public void onResponseOtherError(Request<ArrayList<SerialCartoonData>> request, Response.ErrorMsg errorMsg) {

            }

        });
    }
    
    /**
     * One request per category. typeId is sent with indexFlag=1, and the same typeId, captured as
     * final, picks which row list receives the result.
     */
    public void requestSortData(final int typeId) {
        Request<ArrayList<CommonCartoonBean>> req=new Request<ArrayList<CommonCartoonBean>>();
        req.setRequestMethod(Request.METHOD_GET);
        req.setBaseParser(new BaseParser<ArrayList<CommonCartoonBean>>()
        {
            @Override
            public ArrayList<CommonCartoonBean> parseResData(String resBody) throws DataException
            {
                ArrayList<CommonCartoonBean> t=null;
                if(resBody!=null&&!resBody.equals(""))
                {
                    try {
                        t=(ArrayList<CommonCartoonBean>) JSON.parseArray(resBody, CommonCartoonBean.class);
                    } catch (Exception e) {
                        throw new DataException(String.valueOf(e));
                    }
                }
                return t;
            }
        });
        try
        {
            // typeId is concatenated straight into the query string; for example, TYPE_KONGBU
            // gives typeId=12.
            req.setUrl("http://203.0.113.10:8080/yycomic/loadArchivesListById?typeId="+typeId+"&indexFlag=1");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        Action action=new Action(getActivity());
        action.setDefaultLoadingTipOpen(false);
        action.setShowErrorDialog(true);
        action.execute(req, new OnResponseListener<ArrayList<CommonCartoonBean>>() {

            @Override
            public void onResponseFinished(Request<ArrayList<CommonCartoonBean>> request,
                    Response<ArrayList<CommonCartoonBean>> response) {
                if (response != null) {
                    ArrayList<CommonCartoonBean> list = response.getT();
                    if (list != null) {
                        // Logs the size before routing, so it also logs lists for ids that no
                        // branch below handles.
                        L.e("HomeFragment", "获取数据size is:"+list.size());
                        // The branches match the five TYPE constants exactly; any other id leaves
                        // every list unchanged.
                        if (typeId == TYPE_GIRL) {
                            girlList.addAll(list);
                            girlAdapter.notifyDataSetChanged();
                        } else if (typeId == TYPE_HOT_BLOOD) {
                            hotBloodList.addAll(list);
                            hotBloodAdapter.notifyDataSetChanged();
                        } else if (typeId == TYPE_LAUGH) {
                            laughList.addAll(list);
                            laughAdapter.notifyDataSetChanged();
                        } else if (typeId == TYPE_BAOZOU) {
                            baozouList.addAll(list);
                            baozouAdapter.notifyDataSetChanged();
                        } else if (typeId == TYPE_KONGBU) {
                            kongbuList.addAll(list);
                            kongbuAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            // Errors are swallowed here; any dialog comes from Action, because setShowErrorDialog
            // is true.
            @Override
            public void onResponseDataError(Request<ArrayList<CommonCartoonBean>> request) {
                
            }

            @Override
            public void onResponseConnectionError(Request<ArrayList<CommonCartoonBean>> request, int statusCode) {
                
            }

            @Override
            public void onResponseOtherError(Request<ArrayList<CommonCartoonBean>> request,
                    Response.ErrorMsg errorMsg) {
                
            }
            
        });
    }
    
    /**
     * Clearing isRun alone would still let an already queued message fire. Removing every queued
     * message stops the loop at once, so the next onResume starts only one chain.
     */
    @Override
    public void onPause() {
        super.onPause();
        isRun = false;
        mHandler.removeCallbacksAndMessages(null);
    }
    
    /**
     * Posts the first tick after sleepTime. Because onPause removed all pending messages, this
     * never adds a second auto-scroll chain next to an old one.
     */
    @Override
    public void onResume() {
        super.onResume();
        isRun = true;
        mHandler.sendEmptyMessageDelayed(0, sleepTime);
    }
}
