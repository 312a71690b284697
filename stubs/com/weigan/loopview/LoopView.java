// Stand-in for the LoopView library (com.weigan.loopview), which can't be had here: a scrolling
// vertical list of items in place of the wheel. Tapping an item (a TextView with the item's text)
// selects it, marks it and tells the listener its index.
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

public class LoopView extends ScrollView {
    private final LinearLayout list;
    private OnItemSelectedListener listener;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list);
    }

    /** The stand-in's list has no ends to join, so it never loops. */
    public void setNotLoop() {
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> items) {
        list.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(items.get(i));
            item.setGravity(Gravity.CENTER);
            item.setTextSize(18);
            item.setPadding(0, 16, 0, 16);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            list.addView(item);
        }
        mark(0);
    }

    private void select(int index) {
        mark(index);
        if (listener != null) {
            listener.onItemSelected(index);
        }
    }

    private void mark(int index) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ((TextView) list.getChildAt(i)).setTextColor(i == index ? Color.BLACK : Color.LTGRAY);
        }
    }
}
