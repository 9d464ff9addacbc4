package com.bririzo.offer.pullrefresh;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. The header loading layout is the list's only header view, so adapter
 * items start at position 1; the footer loading layout is its footer view.
 */
public class PullToRefreshListView extends PullToRefreshBase {
	private final ListView listView;

	public PullToRefreshListView(Context context) {
		super(context);
		listView = new ListView(context);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		// Header and footer are added here, before any setAdapter call.
		listView.addHeaderView(headerLayout);
		listView.addFooterView(footerLayout);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public final ListView getRefreshableView() {
		return listView;
	}

	public final void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	/** OnScrollListener declares no callbacks, so there is nothing to call it with. */
	public final void setOnScrollListener(OnScrollListener listener) {
	}

	@Override
	protected boolean isReadyForPull(Mode end) {
		if (end == Mode.PULL_FROM_START) {
			// An empty list has no children and counts as ready at both ends.
			View first = listView.getChildAt(0);
			// A negative top means the first row is partly scrolled off.
			return first == null
					|| (listView.getFirstVisiblePosition() == 0 && first.getTop() >= 0);
		}
		View last = listView.getChildAt(listView.getChildCount() - 1);
		// The last row must be the last item and end within the list's height.
		return last == null || (listView.getLastVisiblePosition() == listView.getCount() - 1
				&& last.getBottom() <= listView.getHeight());
	}

	@Override
	protected void onPullHeightChanged(Mode end, int height) {
		// Keep the growing header at the top of the list, or the growing footer at its bottom.
		if (height > 0) {
			if (end == Mode.PULL_FROM_END) {
				// getCount includes the header and footer, so count - 1 is the footer. Its top is
				// set at height minus the pull height, which keeps it pinned to the bottom edge.
				listView.setSelectionFromTop(listView.getCount() - 1, listView.getHeight() - height);
			} else {
				listView.setSelection(0);
			}
		}
	}
}
