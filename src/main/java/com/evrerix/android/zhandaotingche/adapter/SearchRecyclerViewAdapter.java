/*
 * Binds a mixed search list to rows. Each bind checks the item's type and reads name and address
 * from an AMap Tip or a ParkingEntity, and the click handler reports the row's current position so
 * the owner can look the item up in the same list.
 */
package com.evrerix.android.zhandaotingche.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.entity.ParkingEntity;

import java.util.List;

/**
 * Search results in one list, in the list's own order: place tips and parking lots, each as its
 * name above its address. A tap reports the row's position in that list to the callback.
 */
public class SearchRecyclerViewAdapter extends RecyclerView.Adapter<SearchRecyclerViewAdapter.ViewHolder> {

    public interface OnitemListener {
        void OnitemListener(int position);
    }

    private final Context mContext;
    /**
     * The caller keeps this same list, since taps report only a position into it.
     */
    private final List<Object> mList;
    private OnitemListener mCallBack;

    public SearchRecyclerViewAdapter(Context context, List<Object> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Without a callback, taps do nothing.
     */
    public void setCallBack(OnitemListener callBack) {
        mCallBack = callBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_search, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Object item = mList.get(position);
        if (item instanceof Tip) {
            Tip tip = (Tip) item;
            holder.name.setText(tip.getName());
            // The district and the address are joined with no separator.
            holder.address.setText(tip.getDistrict() + tip.getAddress());
        } else if (item instanceof ParkingEntity) {
            ParkingEntity parking = (ParkingEntity) item;
            holder.name.setText(parking.getName());
            holder.address.setText(parking.getAddress());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallBack != null) {
                    // Read at tap time rather than bind time, so the position stays right after
                    // rows move; it is NO_POSITION (-1) while the row is being removed.
                    mCallBack.OnitemListener(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts every item, including any that is neither a Tip nor a ParkingEntity.
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, address;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.item_search_name);
            address = (TextView) itemView.findViewById(R.id.item_search_address);
        }
    }
}
