package com.evrerix.android.zhandaotingche.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A RecyclerView with pull to refresh and load more. Pulling down while the list is at its top
 * shows the refresh header (in the top padding); released beyond the header's height it calls
 * onRefresh until refreshComplete. Scrolling to the end of a list longer than the view, or pulling
 * up at the end of any list, calls onLoadMore until loadMoreComplete. refreshComplete also clears
 * setNoMore(true).
 */
public class RefreshRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The refresh header's state and text; drawn by the list above its first row.
     */
    public static class RefreshHeader {
        static final int STATE_NORMAL = 0;
        static final int STATE_RELEASE_TO_REFRESH = 1;
        static final int STATE_REFRESHING = 2;

        private int state = STATE_NORMAL;
        private boolean refreshTimeVisible;
        private long lastRefreshTime;

        public void setRefreshTimeVisible(boolean visible) {
            refreshTimeVisible = visible;
        }

        String getText() {
            String text = state == STATE_REFRESHING ? "正在刷新..."
                    : state == STATE_RELEASE_TO_REFRESH ? "释放立即刷新" : "下拉刷新";
            if (refreshTimeVisible && lastRefreshTime > 0) {
                text += "  上次更新 " + new SimpleDateFormat("HH:mm").format(new Date(lastRefreshTime));
            }
            return text;
        }
    }

    private final RefreshHeader mHeader = new RefreshHeader();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mHeaderHeight;
    private final int mBasePaddingTop;
    private final int mBasePaddingBottom;
    private LoadingListener mListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean isNoMore;
    private boolean isLoadingData;
    private boolean isPulling;
    private float mDownY;
    private float mLastY;
    private float mPulled;

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mHeaderHeight = (int) (50 * density);
        mBasePaddingTop = getPaddingTop();
        mBasePaddingBottom = getPaddingBottom();
        mPaint.setColor(Color.GRAY);
        mPaint.setTextSize(14 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public RefreshHeader getDefaultRefreshHeaderView() {
        return mHeader;
    }

    public void setLoadingListener(LoadingListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            loadMoreComplete();
        }
    }

    /**
     * The indicators are text only, so the spinner style is not used.
     */
    public void setRefreshProgressStyle(int style) {
    }

    /**
     * The indicators are text only, so the spinner style is not used.
     */
    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setNoMore(boolean noMore) {
        isNoMore = noMore;
        loadMoreComplete();
    }

    public void refreshComplete() {
        if (mHeader.state == RefreshHeader.STATE_REFRESHING) {
            mHeader.lastRefreshTime = System.currentTimeMillis();
        }
        mHeader.state = RefreshHeader.STATE_NORMAL;
        setPulled(0);
        setNoMore(false);
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), mBasePaddingBottom);
    }

    private void setPulled(float pulled) {
        mPulled = Math.max(0, pulled);
        setPadding(getPaddingLeft(), mBasePaddingTop + (int) mPulled, getPaddingRight(), getPaddingBottom());
    }

    private void loadMore() {
        if (mListener == null || !loadingMoreEnabled || isNoMore || isLoadingData
                || mHeader.state == RefreshHeader.STATE_REFRESHING
                || getAdapter() == null || getAdapter().getItemCount() == 0) {
            return;
        }
        isLoadingData = true;
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), mBasePaddingBottom + mHeaderHeight);
        mListener.onLoadMore();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // At the end of a list that was scrolled away from its top.
        if (!canScrollVertically(1) && canScrollVertically(-1)) {
            loadMore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        float y = e.getRawY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = y;
                mLastY = y;
                isPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = (y - mLastY) / 2;    // the header follows the finger at half speed
                mLastY = y;
                if (!isPulling && dy > 0 && !canScrollVertically(-1) && pullRefreshEnabled && mListener != null
                        && mHeader.state != RefreshHeader.STATE_REFRESHING) {
                    // The pull takes the gesture over: the rows see it cancelled.
                    isPulling = true;
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (isPulling) {
                    setPulled(mPulled + dy);
                    mHeader.state = mPulled >= mHeaderHeight
                            ? RefreshHeader.STATE_RELEASE_TO_REFRESH : RefreshHeader.STATE_NORMAL;
                    invalidate();
                    return true;
                }
                if (mDownY - y > mHeaderHeight && !canScrollVertically(1) && !canScrollVertically(-1)) {
                    // Pulled up at the end of a list shorter than the view.
                    loadMore();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isPulling) {
                    isPulling = false;
                    if (mHeader.state == RefreshHeader.STATE_RELEASE_TO_REFRESH) {
                        mHeader.state = RefreshHeader.STATE_REFRESHING;
                        setPulled(mHeaderHeight);
                        mListener.onRefresh();
                    } else {
                        setPulled(0);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        float textOffset = mPaint.getTextSize() / 2;
        if (mPulled > 0) {
            c.drawText(mHeader.getText(), getWidth() / 2f, mBasePaddingTop + mPulled / 2 + textOffset, mPaint);
        }
        if (isLoadingData) {
            c.drawText("正在加载...", getWidth() / 2f, getHeight() - mHeaderHeight / 2f + textOffset, mPaint);
        }
    }
}
