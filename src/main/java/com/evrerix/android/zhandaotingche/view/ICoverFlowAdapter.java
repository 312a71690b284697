/*
 * Declares an adapter contract for a cover-flow view: item count, item and id by position, view
 * creation with reuse, plus getData taking a view and position.
 */
package com.evrerix.android.zhandaotingche.view;

import android.view.View;
import android.view.ViewGroup;

public interface ICoverFlowAdapter {

	public int getCount();

	public Object getItem(int position);

	public long getItemId(int position);

	public View getView(int position, View convertView, ViewGroup parent);

	public void getData(View convertView, int position);
}
