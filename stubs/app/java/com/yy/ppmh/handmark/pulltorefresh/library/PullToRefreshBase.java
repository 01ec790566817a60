// Stands in for the pull-to-refresh library the app imports under its own package
// (com.yy.ppmh.handmark.pulltorefresh.library): a layout that holds one refreshable view filling
// it. The app only ever sets Mode.DISABLED, so this stand-in has that mode alone and handles no
// pull gestures.
package com.yy.ppmh.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** No pull gesture is handled; the view behaves as its refreshable view alone. */
        DISABLED
    }

    private final T refreshableView;
    private Mode mode = Mode.DISABLED;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    public final T getRefreshableView() {
        return refreshableView;
    }

    /**
     * Only stores the mode; in the pull-to-refresh library, setMode also rebuilds the header and
     * footer for the new mode.
     */
    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final Mode getMode() {
        return mode;
    }
}
