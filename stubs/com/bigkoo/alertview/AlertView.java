// Stand-in for the AlertView library (com.bigkoo.alertview), which can't be had here: a dialog
// drawn over the activity, as a view added to its content (android.R.id.content), with a title, a
// message, an optional extra view and buttons. Button positions: cancel -1, then the destructive
// items, then the others, from 0; each button is a TextView tagged "AlertView:" + position.
// Tapping one calls onItemClick(this, position) and then dismisses the dialog.
package com.bigkoo.alertview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertView {
    public enum Style {
        ActionSheet, Alert
    }

    private final Context context;
    private final OnItemClickListener onItemClickListener;
    private final FrameLayout rootView;
    private final LinearLayout contentContainer;
    private final LinearLayout extContainer;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(0x60000000);
        rootView.setClickable(true);
        rootView.setFocusableInTouchMode(true);
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(Color.WHITE);
        int pad = dp(12);
        contentContainer.setPadding(pad, pad, pad, pad);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                style == Style.Alert ? Gravity.CENTER : Gravity.BOTTOM);
        if (style == Style.Alert) {
            lp.leftMargin = lp.rightMargin = dp(40);
        }
        rootView.addView(contentContainer, lp);
        if (title != null) {
            TextView tv = text(title, Color.BLACK);
            tv.setTextSize(18);
            contentContainer.addView(tv);
        }
        if (msg != null) {
            contentContainer.addView(text(msg, Color.DKGRAY));
        }
        extContainer = new LinearLayout(context);
        extContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.addView(extContainer);

        int count = (cancel != null ? 1 : 0) + (destructive != null ? destructive.length : 0)
                + (others != null ? others.length : 0);
        LinearLayout buttons = new LinearLayout(context);
        boolean row = style == Style.Alert && count <= 2;
        buttons.setOrientation(row ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        contentContainer.addView(buttons);
        if (cancel != null && style == Style.Alert) {
            addButton(buttons, cancel, -1, Color.GRAY, row);
        }
        int position = 0;
        if (destructive != null) {
            for (String item : destructive) {
                addButton(buttons, item, position++, Color.RED, row);
            }
        }
        if (others != null) {
            for (String item : others) {
                addButton(buttons, item, position++, 0xFF007AFF, row);
            }
        }
        if (cancel != null && style != Style.Alert) {
            addButton(buttons, cancel, -1, Color.GRAY, row);
        }
    }

    public AlertView addExtView(View extView) {
        extContainer.addView(extView);
        return this;
    }

    public void setMarginBottom(int marginBottom) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
        lp.bottomMargin = marginBottom;
        contentContainer.setLayoutParams(lp);
    }

    /**
     * The dialog appears at once here. The library animates it in, sliding the action sheet up
     * from the bottom.
     */
    public void show() {
        if (rootView.getParent() != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView()
                .findViewById(android.R.id.content);
        decor.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.requestFocus();
    }

    /**
     * Here the view is removed at once and no dismiss listener is told. The library plays an out
     * animation first, then removes the view and calls its OnDismissListener.
     */
    public void dismiss() {
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    private void addButton(LinearLayout buttons, String label, final int position, int color, boolean row) {
        TextView button = text(label, color);
        button.setTag("AlertView:" + position);
        button.setClickable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(AlertView.this, position);
                }
                dismiss();
            }
        });
        buttons.addView(button, row
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView text(String s, int color) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, dp(10), 0, dp(10));
        return tv;
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
