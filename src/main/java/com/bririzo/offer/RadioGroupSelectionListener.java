/*
 * Mirrors an adapter view's selection into a RadioGroup: selecting position i calls check(i),
 * which takes a view id, so position 2 checks the button whose id is 2. Losing the selection
 * changes nothing.
 */
package com.bririzo.offer;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

final class RadioGroupSelectionListener implements AdapterView.OnItemSelectedListener {


	public final void onNothingSelected(AdapterView<?> adapterview) {
	}

	public final void onItemSelected(AdapterView<?> view, View view1, int i,
			long l) {
		this.group.check(i);
	}
	private final RadioGroup group;
	final AppDetailActivity activity;

	RadioGroupSelectionListener(AppDetailActivity activity, RadioGroup radiogroup) {
		this.activity = activity;
		group = radiogroup;
	}
}
