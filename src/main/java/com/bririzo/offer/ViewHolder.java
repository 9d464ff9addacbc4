/*
 * Holds one row's child views as found by AppListAdapter.getView, together with the adapter that
 * built it.
 */
package com.bririzo.offer;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
	Button actionButton;
	ImageView topDivider;
	TextView description;
	ImageView icon;
	TextView name;
	final AppListAdapter adapter;

	ViewHolder(AppListAdapter adapter) {
		this.adapter = adapter;
	}
}
