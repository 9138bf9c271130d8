/*
 * Adds load-more to SwipeRefreshLayout for a ListView child. onLayout finds the first ListView
 * child and registers this as its scroll listener. dispatchTouchEvent records where a drag started
 * and where it now is, so an upward drag of at least the touch slop can be told apart. Releasing
 * the finger, scrolling going idle or a scroll callback can then call loadData when canLoad holds;
 * setLoading(true) blocks repeats until the caller passes false, which also clears the drag
 * record.
 */
package com.vellalor.client.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * 下拉刷新，列表(ListView)滑到底部再上拉时加载更多
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
    private ListView mListView;
    private View mFooter;
    private OnLoadListener mOnLoadListener;
    private boolean isLoading = false;
    private int mTouchSlop;
    /**
     * Raw screen Y at touch-down and latest; mDownY - mLastY is how far the finger moved up.
     */
    private float mDownY, mLastY;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFooter = new ProgressBar(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Searched on each layout until found, and this then replaces any scroll listener the list
        // already had.
        if (mListView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ListView) {
                    mListView = (ListView) getChildAt(i);
                    mListView.setOnScrollListener(this);
                    break;
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getRawY();
                mLastY = mDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                mLastY = event.getRawY();
                // With a slop of 16 px, down at 800 and up at 780 gives 20, which qualifies.
                if (mDownY - mLastY >= mTouchSlop && canLoad()) {
                    loadData();
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /** 到了列表底部，且没有在刷新或加载 */
    private boolean canLoad() {
        // Needs a listener, no load or refresh in progress, a non-empty adapter, and its last row
        // visible.
        return mOnLoadListener != null && !isLoading && !isRefreshing() && mListView != null
                && mListView.getAdapter() != null && mListView.getAdapter().getCount() > 0
                && mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1;
    }

    private void loadData() {
        // The flag is set before the listener runs, so scroll callbacks during its work cannot
        // start a second load.
        setLoading(true);
        mOnLoadListener.onLoad();
    }

    /** 加载中时列表底部显示进度条 */
    public void setLoading(boolean loading) {
        isLoading = loading;
        if (mListView == null) {
            return;
        }
        if (loading) {
            // The footer is added only while the list has no footers, and passing false makes it
            // not selectable.
            if (mListView.getFooterViewsCount() == 0) mListView.addFooterView(mFooter, null, false);
        } else {
            mListView.removeFooterView(mFooter);
            // Zeroing the drag distance keeps onScroll from starting another load right after this
            // one ends.
            mDownY = 0;
            mLastY = 0;
        }
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        mOnLoadListener = loadListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Also covers a fling that reaches the bottom after the finger has lifted.
        if (scrollState == SCROLL_STATE_IDLE && mDownY - mLastY >= mTouchSlop && canLoad()) {
            loadData();
        }
    }

    /** 上拉惯性滑到底部时加载 */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Called often while scrolling; the isLoading check in canLoad keeps this to one load at a
        // time.
        if (mDownY - mLastY >= mTouchSlop && canLoad()) {
            loadData();
        }
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
