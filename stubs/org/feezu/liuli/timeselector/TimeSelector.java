// Stand-in for the TimeSelector library (org.feezu.liuli.timeselector), which can't be had here: a
// dialog with year, month, day, hour and minute pickers (NumberPickers, in that order) starting at
// the start time, and 取消 / 确定 buttons. 确定 hands the picked time, kept within start and end, to
// the ResultHandler as "yyyy-MM-dd HH:mm".
package org.feezu.liuli.timeselector;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeSelector {
    public interface ResultHandler {
        void handle(String time);
    }

    /** Only the year-to-minute mode, the one the app uses. */
    public enum MODE {
        YMDHM
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final Context context;
    private final ResultHandler handler;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private boolean loop = true;
    private String title;

    public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.context = context;
        this.handler = resultHandler;
        SimpleDateFormat format = new SimpleDateFormat(FORMAT);
        try {
            start.setTime(format.parse(startDate));
            end.setTime(format.parse(endDate));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setIsLoop(boolean isLoop) {
        loop = isLoop;
    }

    public void setMode(MODE mode) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        final TextView cancel = button("取消");
        TextView titleView = button(title == null ? "" : title);
        final TextView ok = button("确定");
        bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
        bar.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        content.addView(bar);

        LinearLayout pickers = new LinearLayout(context);
        final NumberPicker year = picker(pickers, start.get(Calendar.YEAR), end.get(Calendar.YEAR), start.get(Calendar.YEAR));
        final NumberPicker month = picker(pickers, 1, 12, start.get(Calendar.MONTH) + 1);
        // The day picker always offers 1 to 31, whatever month is picked. A day past the month's
        // end is only cut back when 确定 is tapped, so 31 with April gives the 30th. The
        // TimeSelector library instead rebuilds its day list for the picked month as the month
        // changes.
        final NumberPicker day = picker(pickers, 1, 31, start.get(Calendar.DAY_OF_MONTH));
        final NumberPicker hour = picker(pickers, 0, 23, start.get(Calendar.HOUR_OF_DAY));
        final NumberPicker minute = picker(pickers, 0, 59, start.get(Calendar.MINUTE));
        content.addView(pickers);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v == ok) {
                    Calendar picked = Calendar.getInstance();
                    picked.clear();
                    picked.set(year.getValue(), month.getValue() - 1, 1, hour.getValue(), minute.getValue());
                    // A day past the month's end (31 in April, say) is its last day.
                    picked.set(Calendar.DAY_OF_MONTH,
                            Math.min(day.getValue(), picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    if (picked.before(start)) {
                        picked = start;
                    } else if (picked.after(end)) {
                        picked = end;
                    }
                    handler.handle(new SimpleDateFormat(FORMAT).format(picked.getTime()));
                }
            }
        };
        cancel.setOnClickListener(listener);
        ok.setOnClickListener(listener);
        dialog.setContentView(content);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private NumberPicker picker(LinearLayout parent, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(loop);
        parent.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private TextView button(String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 24, 0, 24);
        return tv;
    }
}
