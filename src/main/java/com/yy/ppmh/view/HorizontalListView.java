/*
 * Keeps one child view per adapter item and rebuilds all of them whenever the adapter reports a
 * change. Measuring gives every child its natural width and sums the widths; layout places the
 * children edge to edge from the left padding and keeps that total in contentWidth. Touches go to
 * the children first and then to a GestureDetector, whose drags move scrollX, always clamped to 0
 * through contentWidth minus the view's width. Because a child's index equals its adapter
 * position, a tap is resolved by hit-testing the children in content coordinates.
 */
package com.yy.ppmh.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * An AdapterView that lays all its items out in one row and scrolls sideways by dragging. A tap on
 * an item calls the OnItemClickListener with that item's position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Total width of the laid-out children plus padding, set by onLayout; it is 0 before the first
     * layout, which makes clamp allow only 0.
     */
    private int contentWidth;
    private final GestureDetector gestureDetector;

    /**
     * Both kinds of change rebuild every child, since children are never reused.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current one, so a finger moving 30 px left
                // gives +30 and moves the content left: from scrollX 100 that is 130, then
                // clamped.
                scrollTo(clamp(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Adds the scroll to turn the touch into content coordinates: with scrollX 200, a
                // tap at x 50 becomes 250 and hits the child spanning 240 to 360.
                int x = (int) e.getX() + getScrollX();
                int y = (int) e.getY() + getScrollY();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                        // i is both the child index and the adapter position, because rebuild adds
                        // children in item order.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first, so its later changes no longer trigger rebuilds
        // here.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new data set always starts scrolled to the left edge.
        scrollTo(0, 0);
        rebuild();
    }

    /**
     * No selection is supported: there is never a selected view, and setSelection does nothing.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * One child per adapter item, in order, so a child's index is its position.
     */
    private void rebuild() {
        // The in-layout add and remove calls skip a layout request per child; the single
        // requestLayout at the end covers them all.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // A null convertView means every item builds a new view on each rebuild.
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Items without params get WRAP_CONTENT in both directions, which onMeasure
                    // needs because it reads params without a null check.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalWidth = getPaddingLeft() + getPaddingRight();
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // Only an exact width (params.width >= 0) is imposed; MATCH_PARENT and WRAP_CONTENT
            // both measure unbounded, so the child takes its natural width.
            int childWidthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // Height follows the parent's spec minus the vertical padding.
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
                    getPaddingTop() + getPaddingBottom(), params.height);
            child.measure(childWidthSpec, childHeightSpec);
            totalWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // resolveSize caps the summed width by the parent's spec: three 100 px children with 10 px
        // padding on each side need 320, so under AT_MOST 300 the view is 300 wide and the last 20
        // px are reached by scrolling.
        setMeasuredDimension(resolveSize(totalWidth, widthMeasureSpec),
                resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children go edge to edge at their measured sizes, ignoring the view's own width, so
            // the content may run past the right edge.
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Equals the width summed in onMeasure; clamp uses it as the scroll limit.
        contentWidth = x + getPaddingRight();
        // Re-clamped because the content may have shrunk since the last scroll.
        scrollTo(clamp(getScrollX()), 0);
    }

    private int clamp(int scrollX) {
        // Never negative: content narrower than the view gives max 0, so it cannot scroll; 320 px
        // of content in a 300 px view gives a range of 0 to 20.
        int max = Math.max(0, contentWidth - getWidth());
        return Math.max(0, Math.min(scrollX, max));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first, so their own click handling still works; the detector then
        // sees every event, including ones a child consumed.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        // Claiming ACTION_DOWN keeps the rest of the gesture coming here even when no child took
        // the down, which dragging depends on.
        return handled || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}
