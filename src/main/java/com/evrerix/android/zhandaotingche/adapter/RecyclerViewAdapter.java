/*
 * Binds space codes to a list and colours one selected position. Taps go to the listener given
 * through onItemClick and do not change the selection themselves, so only setSelectedPosition
 * moves the highlight.
 */
package com.evrerix.android.zhandaotingche.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrerix.android.zhandaotingche.R;

import java.util.List;

/**
 * Space codes in a row; the selected one (the first at the start) is highlighted. A tap reports
 * the position and code to the onItemClick listener, which selects it.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    public interface onItemClick {
        void RecyViewOnItem(int postion, String num);
    }

    private final List<String> mList;
    private onItemClick mListener;
    /**
     * Starts at 0, so the first code is highlighted until another is chosen; a position past the
     * end highlights nothing.
     */
    private int mSelectedPosition;

    public RecyclerViewAdapter(List<String> list) {
        mList = list;
    }

    public void onItemClick(onItemClick listener) {
        mListener = listener;
    }

    /**
     * Only records the position; the old and new rows keep their colours until they are bound
     * again, for example after notifyDataSetChanged.
     */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_code, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Both colours are set on every bind, since a reused holder may still carry the highlight
        // of another row.
        boolean selected = position == mSelectedPosition;
        holder.code.setText(mList.get(position));
        holder.code.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
        holder.code.setBackgroundColor(holder.code.getResources().getColor(
                selected ? R.color.color_geend : R.color.color_white_bg));
        holder.code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, taps are ignored.
                if (mListener != null) {
                    mListener.RecyViewOnItem(position, mList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView code;

        ViewHolder(View itemView) {
            super(itemView);
            code = (TextView) itemView.findViewById(R.id.item_code_text);
        }
    }
}
