/*
 * Binds the member's orders to a RecyclerView: each row's texts come from one OrderInfoEntity,
 * statusText turns the status codes into a label, and a tap hands that order to the detail screen.
 * The list can be swapped with setData and may be null, which shows no rows.
 */
package com.evrerix.android.zhandaotingche.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.activity.EndParkingCarActivity;
import com.evrerix.android.zhandaotingche.entity.OrderInfoEntity;
import com.evrerix.android.zhandaotingche.utils.TimeUtils;

import java.util.List;

/**
 * A row per order: lot, status, plate, amount paid and time (entry, or creation before entry).
 * Tapping a row opens EndParkingCarActivity with the order under "order".
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {
    private final Context mContext;
    private List<OrderInfoEntity> mList;

    public OrderAdapter(Context context, List<OrderInfoEntity> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Only replaces the reference; the rows change once the caller notifies the adapter of the new
     * data.
     */
    public void setData(List<OrderInfoEntity> list) {
        mList = list;
    }

    /**
     * The service's order states: 0 booked (payStatus 0: not paid yet), 3 parking, 4 ended,
     * 5 cancelled.
     */
    private static String statusText(OrderInfoEntity order) {
        switch (order.getStatus()) {
            case 0:
                // Status 0 splits on payment: payStatus 0 gives 待支付, any other value 已预约.
                return order.getPayStatus() == 0 ? "待支付" : "已预约";
            case 3:
                return "停车中";
            case 4:
                return "已结束";
            case 5:
                return "已取消";
            default:
                // Status 1, 2 and any code not listed fall here.
                return "处理中";
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OrderInfoEntity order = mList.get(position);
        holder.name.setText(order.getParkingName());
        holder.status.setText(statusText(order));
        holder.carNo.setText(order.getCarNo());
        // Joins the yuan sign to the double as Java prints it, so 12.5 shows ¥12.5 and 12 shows
        // ¥12.0.
        holder.amount.setText("¥" + order.getPayedAmount());
        // Any enterTime above 0 is shown; 0 or less falls back to createTime, so enterTime 0 with
        // createTime 1500000000000 shows the creation time.
        long time = order.getEnterTime() > 0 ? order.getEnterTime() : order.getCreateTime();
        holder.time.setText(TimeUtils.stamp2Data(time));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, EndParkingCarActivity.class);
                // The order can go into the Intent because OrderInfoEntity is Serializable; the
                // key "order" must match the one the detail screen reads.
                intent.putExtra("order", order);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return mList == null ? 0 : mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, status, carNo, amount, time;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.item_order_name);
            status = (TextView) itemView.findViewById(R.id.item_order_status);
            carNo = (TextView) itemView.findViewById(R.id.item_order_carno);
            amount = (TextView) itemView.findViewById(R.id.item_order_amount);
            time = (TextView) itemView.findViewById(R.id.item_order_time);
        }
    }
}
