/*
 * A ViewPager that reports touches to a HomeFragment and its Handler, and that can refuse swipes.
 * dispatchTouchEvent sees every event, including those later handed to child pages, so the
 * fragment flag and the handler messages follow the finger even when swiping is off. The fragment
 * and handler stay null until setInfiniteAdapter, and every use checks for that.
 */
package com.yy.ppmh.view.viewpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.yy.ppmh.fragment.HomeFragment;

/**
 * The home banner pager. While a finger is down it pauses the fragment's autoplay (isDown, message
 * 0 removed) and on release resumes it (message 1); swiping can be turned off.
 */
public class InfiniteLoopViewPager extends ViewPager {
    private HomeFragment fragment;
    private Handler handler;
    private boolean canScroll = true;

    public InfiniteLoopViewPager(Context context) {
        super(context);
    }

    public InfiniteLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInfiniteAdapter(HomeFragment fragment, Handler handler, InfiniteLoopViewPagerAdapter adapter) {
        // Supplies the fragment and handler that dispatchTouchEvent reports to, then installs the
        // wrapper as the pager's adapter.
        this.fragment = fragment;
        this.handler = handler;
        setAdapter(adapter);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With scrolling off, neither the pager's own touch handling nor its interception runs, so
        // pages still receive touches but no drag moves them.
        return canScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            // The removal repeats on every move, so a message 0 posted during the drag is dropped
            // again.
            case MotionEvent.ACTION_MOVE:
                if (fragment != null) {
                    fragment.isDown = true;
                }
                if (handler != null) {
                    handler.removeMessages(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (fragment != null) {
                    fragment.isDown = false;
                }
                if (handler != null) {
                    // Sent with no delay on every release or cancel; what message 1 does is up to
                    // the handler.
                    handler.sendEmptyMessage(1);
                }
                break;
            default:
                break;
        }
        // Runs after the reporting on every event, whatever the action.
        return super.dispatchTouchEvent(ev);
    }
}
