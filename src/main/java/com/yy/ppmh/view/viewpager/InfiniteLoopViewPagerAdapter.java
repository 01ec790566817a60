/*
 * Delegates counting, item creation and destruction, and the update brackets to the inner adapter,
 * so the pager shows exactly the inner adapter's pages and adds none. Its own behaviour is limited
 * to getItemPosition and the order of notifyDataSetChanged. The pager registers its observer on
 * this wrapper, so changes must be announced through the wrapper's notifyDataSetChanged for the
 * pager to see them.
 */
package com.yy.ppmh.view.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps the banner's PagerAdapter and hands every call on to it.
 */
public class InfiniteLoopViewPagerAdapter extends PagerAdapter {
    private final PagerAdapter adapter;

    public InfiniteLoopViewPagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return adapter.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        adapter.destroyItem(container, position, object);
    }

    /**
     * Every page is rebuilt on a data change, so pages pick up a changed banner list.
     */
    @Override
    public int getItemPosition(Object object) {
        // Every live page is destroyed and re-instantiated on each notifyDataSetChanged, even
        // pages whose data did not change.
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        // The inner adapter goes first, so its count is current when super makes the pager query
        // getCount again.
        adapter.notifyDataSetChanged();
        super.notifyDataSetChanged();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // Forwarded so the inner adapter sees the same start and finish bracket that the pager
        // places around instantiateItem and destroyItem.
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }
}
