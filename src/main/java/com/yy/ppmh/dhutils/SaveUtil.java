/*
 * Stores lists of CommonCartoonBean as Gson JSON in Preference, under a tag the caller chooses.
 * Each add or delete reads the whole stored list through getDataList, changes it in memory and
 * writes the full list back.
 */
package com.yy.ppmh.dhutils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.ppmh.entity.CommonCartoonBean;
import com.yy.ppmh.xutils.sample.utils.Preference;

import java.util.ArrayList;
import java.util.List;

public class SaveUtil {
    /**
     * Appends datalist to the stored list. A null or empty datalist writes nothing.
     */
    public static void setDataList(String tag, List<CommonCartoonBean> datalist) {
        if (null == datalist || datalist.size() <= 0)
            return;
        Gson gson = new Gson();
        List<CommonCartoonBean> saveList = getDataList(tag);
        if (saveList != null && saveList.size() > 0) {
            for (CommonCartoonBean bean : saveList) {
                // Only the first incoming bean's id is checked. If the stored ids are A,B and
                // datalist is B,C, the whole batch is dropped and C is not saved.
                if (!TextUtils.isEmpty(bean.getId()) && !TextUtils.isEmpty(datalist.get(0).getId()) && bean.getId().equals(datalist.get(0).getId())) {
                    return;
                }
            }
        } else {
            saveList = new ArrayList<>();
        }
        saveList.addAll(datalist);
        String strJson = gson.toJson(saveList);
        Preference.putString(tag, strJson);
    }

    public static List<CommonCartoonBean> getDataList(String tag) {
        List<CommonCartoonBean> datalist = new ArrayList<CommonCartoonBean>();
        String strJson = Preference.getString(tag);
        // When nothing is stored for the tag, the result is an empty list, not null.
        if (null == strJson) {
            return datalist;
        }
        Gson gson = new Gson();
        datalist = gson.fromJson(strJson, new TypeToken<List<CommonCartoonBean>>() {
        }.getType());
        return datalist;
    }

    /**
     * Removes the last bean whose id equals id, then returns the list that was written back.
     */
    public static List<CommonCartoonBean> deleteDataList(String tag, String id) {
        CommonCartoonBean tempBean = new CommonCartoonBean();
        List<CommonCartoonBean> saveList = getDataList(tag);
        if (saveList != null && saveList.size() > 0) {
            for (CommonCartoonBean bean : saveList) {
                if (!TextUtils.isEmpty(bean.getId()) && !TextUtils.isEmpty(id) && bean.getId().equals(id)) {
                    tempBean = bean;
                }
            }
        } else {
            saveList = new ArrayList<>();
        }
        // With no match, tempBean is a fresh object. Since equals is not overridden, remove finds
        // nothing and the list is written back unchanged.
        saveList.remove(tempBean);
        Gson gson = new Gson();
        String strJson = gson.toJson(saveList);
        Preference.putString(tag, strJson);
        return saveList;
    }
}
