package com.evrerix.android.zhandaotingche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Shows the adapter's views side by side in a horizontal strip. One of them is the top view: full
 * size and scrolled to the middle, the others smaller and faded. Tapping another view makes it the
 * top view; tapping the top view reports it to the OnTopViewClickListener. A new adapter starts
 * with its first view on top.
 */
public class CoverFlowView extends HorizontalScrollView {

    public interface OnTopViewClickListener {
        void onClick(int position, View itemView);
    }

    private final LinearLayout mRow;
    private OnTopViewClickListener mTopViewClickListener;
    private int mTopPosition;

    public CoverFlowView(Context context) {
        this(context, null);
    }

    public CoverFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        mRow.setGravity(Gravity.CENTER);
        addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ICoverFlowAdapter adapter) {
        mRow.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View itemView = adapter.getView(i, null, mRow);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position != mTopPosition) {
                        setTopView(position);
                    } else if (mTopViewClickListener != null) {
                        mTopViewClickListener.onClick(position, itemView);
                    }
                }
            });
            mRow.addView(itemView);
        }
        setTopView(0);
    }

    public void setOnTopViewClickListener(OnTopViewClickListener listener) {
        mTopViewClickListener = listener;
    }

    private void setTopView(int position) {
        mTopPosition = position;
        for (int i = 0; i < mRow.getChildCount(); i++) {
            View child = mRow.getChildAt(i);
            float scale = i == position ? 1f : 0.8f;
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setAlpha(i == position ? 1f : 0.5f);
        }
        post(new Runnable() {
            @Override
            public void run() {
                View top = mRow.getChildAt(mTopPosition);
                if (top != null) {
                    smoothScrollTo(top.getLeft() + top.getWidth() / 2 - getWidth() / 2, 0);
                }
            }
        });
    }
}
