/*
 * Reads a "detail_id" extra, fetches a JSON list of image URLs for it, and shows each image in a
 * list row as wide as the screen. querydata sends the GET request, and its parser turns the body
 * into a ReadImageBean. On success the listener copies the URLs into imglist, refreshes the list,
 * and calls initPicInfo for each URL. initPicInfo loads the image with Glide, stores its
 * width-to-height ratio in the bean's urls list, and refreshes again. getView then sizes each row
 * by that ratio while the SimpleDraweeView shows the image.
 */
package com.yy.ppmh.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yy.ppmh.R;
import com.yy.ppmh.alibaba.fastjson.JSON;
import com.yy.ppmh.entity.ReadImageBean;
import com.yy.ppmh.framework.net.exception.DataException;
import com.yy.ppmh.framework.net.fgview.Action;
import com.yy.ppmh.framework.net.fgview.BaseParser;
import com.yy.ppmh.framework.net.fgview.OnResponseListener;
import com.yy.ppmh.framework.net.fgview.Request;
import com.yy.ppmh.framework.net.fgview.Response;
import com.yy.ppmh.handmark.pulltorefresh.library.PullToRefreshBase;
import com.yy.ppmh.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.ppmh.xutils.view.ViewUtils;
import com.yy.ppmh.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class ReadActivity extends Activity {
    /**
     * ViewUtils.inject in onCreate fills this field, so it is null until that call.
     */
    @ViewInject(R.id.plv_read_list)
    private PullToRefreshListView plv_read_list;
    private ImgListAdapter listAdapter;
    /**
     * Holds the URLs in server order; adapter positions index both this list and
     * bean.getImgList().
     */
    private ArrayList<String> imglist;
    private String id;
    /**
     * The last parsed response, read by initPicInfo and getView; rows only exist after a response
     * with a non-null image list has set it.
     */
    ReadImageBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        ViewUtils.inject(this);
        // The id is read before initview, because querydata builds the request URL from it.
        id = getIntent().getStringExtra("detail_id");

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen width in pixels, set before initview because getView sizes newly inflated rows
        // with it.
        width = dm.widthPixels;

        initview();
    }


    private void initview() {
        imglist = new ArrayList<String>();

        // Pull-to-refresh is off; the whole list comes from a single request.
        plv_read_list.setMode(PullToRefreshBase.Mode.DISABLED);

        listAdapter = new ImgListAdapter();
        plv_read_list.setAdapter(listAdapter);

        querydata();
    }

    public void querydata() {
        Request<ReadImageBean> req = new Request<ReadImageBean>();
        req.setRequestMethod(Request.METHOD_GET);
        req.setBaseParser(new BaseParser<ReadImageBean>() {
            @Override
            public ReadImageBean parseResData(String resBody) throws DataException {
                // An empty body yields null, which onResponseFinished ignores, so the list stays
                // empty; an unparsable one is a data error.
                if (resBody == null || resBody.equals("")) {
                    return null;
                }
                try {
                    return JSON.parseObject(resBody, ReadImageBean.class);
                } catch (Exception e) {
                    throw new DataException(String.valueOf(e));
                }
            }
        });
        try {
            req.setUrl("http://203.0.113.10:8080/yycomic/loadArchivesImg?id="+id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Action action = new Action(this);
        // No loading tip is shown, but Action shows an error dialog on failure; the error
        // callbacks below are left empty.
        action.setDefaultLoadingTipOpen(false);
        action.setShowErrorDialog(true);
        action.execute(req, new OnResponseListener<ReadImageBean>() {
            @Override
            public void onResponseFinished(Request<ReadImageBean> request, Response<ReadImageBean> response) {
                if (response != null) {
                    bean = response.getT();
                    if (bean != null && bean.getImgList() != null) {
                        // addAll appends, so a second response would add rows rather than replace
                        // them.
                        imglist.addAll(bean.getImgList());
                        listAdapter.notifyDataSetChanged();
                        // Each URL gets its own Glide load and measurement, independent of the
                        // Fresco display in getView.
                        for (int i = 0; i < imglist.size(); i++) {
                            initPicInfo(imglist.get(i));
                        }
                    }
                }
            }

            @Override
            public void onResponseDataError(Request<ReadImageBean> request) {
            }

            @Override
            public void onResponseConnectionError(Request<ReadImageBean> request, int responseCode) {
            }

            @Override
            public void onResponseOtherError(Request<ReadImageBean> request, Response.ErrorMsg errorMsg) {
            }
        });
    }

    int width = 0;

    /**
     * Loads the image at url and, once it is ready, appends one Bean with its ratio for each
     * position holding that URL.
     */
    public void initPicInfo(final String url) {

        Glide.with(this)
                .load(url)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        try {
                            // A drawable that is not a BitmapDrawable throws here; the catch below
                            // absorbs it, and the row keeps the default ratio.
                            BitmapDrawable bd = (BitmapDrawable) resource;
                            Bitmap bm = bd.getBitmap();
                            int height = bm.getHeight();
                            int width = bm.getWidth();


                            ArrayList<ReadImageBean.Bean> urls = bean.getUrls();
                            for (int i = 0; i < bean.getImgList().size(); i++) {
                                String s = bean.getImgList().get(i);
                                if (url.equals(s)) {
                                    ReadImageBean.Bean bean = new ReadImageBean.Bean();
                                    bean.setUrl(url);
                                    // The ratio is width over height; for example, an 800×1200
                                    // image gives 800 / 1200 ≈ 0.667.
                                    bean.setW_h(width * 1.0f / height * 1.0f);
                                    urls.add(bean);
                                }
                            }


                            // The list is refreshed again after each image has been measured, so row
                            // heights can use the stored ratio.
                            listAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


    }

    class ImgListAdapter extends BaseAdapter {
        SimpleDraweeView iv_item_imglsit;

        @Override
        public int getCount() {
            if (imglist.size() == 0) {
                return 0;
            }
            return imglist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the URL.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int mScreenWidth = 0;
            // A new row is sized once: its width is the screen width, both max sizes are capped at
            // it, and the view is stored as the tag. A recycled row gets the same view back from
            // the tag.
            if (convertView == null) {
                mScreenWidth = width;
                convertView = LayoutInflater.from(ReadActivity.this).inflate(R.layout.item_read_imglist, parent, false);
                iv_item_imglsit = (SimpleDraweeView) convertView.findViewById(R.id.iv_item_imglsit);
                ViewGroup.LayoutParams lp = iv_item_imglsit.getLayoutParams();
                lp.width = mScreenWidth;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                iv_item_imglsit.setLayoutParams(lp);
                iv_item_imglsit.setMaxWidth(mScreenWidth);
                iv_item_imglsit.setMaxHeight(mScreenWidth);
                convertView.setTag(iv_item_imglsit);
            } else {
                iv_item_imglsit = (SimpleDraweeView) convertView.getTag();
            }


            // A row whose URL is empty gets no ratio or image set here.
            if (imglist != null && !TextUtils.isEmpty(imglist.get(position))) {
                // This string matches imglist at the same position, since imglist was filled from
                // this list in order.
                String s = bean.getImgList().get(position);
                ArrayList<ReadImageBean.Bean> urls = bean.getUrls();
                // Until its image is measured a row takes the default ratio, not a recycled row's.
                iv_item_imglsit.setAspectRatio(0.6f);
                // Every stored Bean is scanned, and when several match, the last one sets the
                // ratio. A stored ratio of 0 falls back to 0.6, which on a 1080-pixel screen gives
                // a row 1800 pixels tall.
                for (ReadImageBean.Bean bean : urls) {
                    String url = bean.getUrl();
                    if (url != null && url.equals(s)) {
                        float w_h = bean.getW_h();
                        if (w_h == 0) {
                            iv_item_imglsit.setAspectRatio(0.6f);
                        } else {
                            iv_item_imglsit.setAspectRatio(w_h);
                        }
                    }
                }

                // Fresco loads and shows the image itself; the Glide load only supplies the ratio.
                iv_item_imglsit.setImageURI(Uri.parse(imglist.get(position)));
            }

            return convertView;
        }

    }
}
