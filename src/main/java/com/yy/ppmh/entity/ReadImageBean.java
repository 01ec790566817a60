/*
 * Holds image data for one item: an id, imgList of image strings, and urls, a list of Bean entries
 * that each pair a url with a w_h float. urls starts as an empty list, while imgList starts null.
 */
package com.yy.ppmh.entity;

import java.util.ArrayList;

public class ReadImageBean extends BaseBean {
    private ArrayList<String> imgList;
    private String id;
    private ArrayList<Bean> urls=new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<String> getImgList() {
        return imgList;
    }

    public ArrayList<Bean> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<Bean> urls) {
        this.urls = urls;
    }

    public void setImgList(ArrayList<String> imgList) {
        this.imgList = imgList;
    }

    /**
     * Plain holder of one url and its w_h value, which is 0 when never set.
     */
    public static class Bean {
        String url;
        float w_h;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public float getW_h() {
            return w_h;
        }

        public void setW_h(float w_h) {
            this.w_h = w_h;
        }
    }
}
