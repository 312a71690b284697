/*
 * Feeds a grid from two parallel arrays: the count comes from the titles, and each cell shows the
 * image and title at its position.
 */
package com.evrerix.android.zhandaotingche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerix.android.zhandaotingche.R;

/**
 * A grid of titles, each under its image: titles[i] goes with images[i].
 */
public class GridViewAdapter extends BaseAdapter {
    private final String[] mTitles;
    private final Integer[] mImages;
    private final Context mContext;

    /**
     * images must be at least as long as titles and hold no null, since getView unboxes
     * images[position] for every title.
     */
    public GridViewAdapter(String[] titles, Integer[] images, Context context) {
        mTitles = titles;
        mImages = images;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the title text; the image is reached only through the position.
        return mTitles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are inflated only when the grid has none to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.item_grid_image)).setImageResource(mImages[position]);
        ((TextView) convertView.findViewById(R.id.item_grid_title)).setText(mTitles[position]);
        return convertView;
    }
}
