package com.bririzo.offer.pullrefresh;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A container that turns a pull down at the start or a pull up at the end of its content into a
 * refresh. The pull shows headerLayout or footerLayout; released past their full height it calls
 * the OnRefreshListener with that end's mode and holds the refreshing state until
 * onRefreshComplete.
 */
public abstract class PullToRefreshBase extends LinearLayout {

	/**
	 * BOTH lets either end start a pull; the other two allow only their own end.
	 */
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	final LoadingLayout headerLayout;
	final LoadingLayout footerLayout;
	private Mode mode = Mode.PULL_FROM_START;
	/**
	 * End of the current or last pull; setRefreshing shows the refreshing state at this end.
	 */
	private Mode currentMode = Mode.PULL_FROM_START;
	private boolean refreshing = false;
	/**
	 * When false, every touch is consumed while refreshing, so the content cannot scroll.
	 */
	private boolean scrollingWhileRefreshing = true;
	private boolean dragging = false;
	/**
	 * Y of the down event, moved to the drag's start point so the pull height starts from 0.
	 */
	private float initialY;
	private final int touchSlop;
	private OnRefreshListener onRefreshListener;
	private OnRefreshStateListener onRefreshStateListener;

	public PullToRefreshBase(Context context) {
		super(context);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerLayout = new LoadingLayout(context, false);
		footerLayout = new LoadingLayout(context, true);
	}

	/** Whether the content is scrolled to that end, so a pull there starts a refresh. */
	protected abstract boolean isReadyForPull(Mode end);

	/** Called after the pull height of that end's layout changed. */
	protected void onPullHeightChanged(Mode end, int height) {
	}

	/**
	 * Always the header, never the footer.
	 */
	public final LoadingLayout getLoadingLayout() {
		return headerLayout;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setCurrentMode(Mode mode) {
		this.currentMode = mode;
	}

	public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
		this.scrollingWhileRefreshing = enabled;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	public final void setOnRefreshStateListener(OnRefreshStateListener listener) {
		this.onRefreshStateListener = listener;
	}

	/** Shows the refreshing state at the current mode's end; the refresh listener is not called. */
	public final void setRefreshing() {
		if (!refreshing) {
			setRefreshingState(true);
		}
	}

	public final void onRefreshComplete() {
		if (refreshing) {
			setRefreshingState(false);
		}
	}

	private LoadingLayout layoutFor(Mode end) {
		return end == Mode.PULL_FROM_END ? footerLayout : headerLayout;
	}

	private void setPullHeight(Mode end, int height) {
		layoutFor(end).setPullHeight(height);
		onPullHeightChanged(end, height);
	}

	/**
	 * Only currentMode's layout is shown as refreshing, but both are reset.
	 */
	private void setRefreshingState(boolean value) {
		refreshing = value;
		if (value) {
			layoutFor(currentMode).refreshing();
			// Passes the full height so the list subclass scrolls the layout into view.
			onPullHeightChanged(currentMode, layoutFor(currentMode).contentHeight);
		} else {
			headerLayout.reset();
			footerLayout.reset();
		}
		if (onRefreshStateListener != null) {
			onRefreshStateListener.onRefreshStateChanged(value);
		}
	}

	/** Starts a drag when the finger has moved past the slop towards an end that is ready. */
	private void checkDragStart(float y) {
		float dy = y - initialY;
		// Positive dy is a move down. Moves within the slop never start a drag, and mode blocks
		// the end it excludes.
		if (dy > touchSlop && mode != Mode.PULL_FROM_END && isReadyForPull(Mode.PULL_FROM_START)) {
			currentMode = Mode.PULL_FROM_START;
		} else if (dy < -touchSlop && mode != Mode.PULL_FROM_START
				&& isReadyForPull(Mode.PULL_FROM_END)) {
			currentMode = Mode.PULL_FROM_END;
		} else {
			return;
		}
		dragging = true;
		// Moves the origin to here, so the slop is not counted in the pull height.
		initialY = y;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Intercepting everything while refreshing keeps the child from getting touches.
		if (refreshing && !scrollingWhileRefreshing) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing && !dragging) {
				checkDragStart(event.getY());
			}
			break;
		}
		// Once a drag starts, the rest of the gesture comes to onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing && !scrollingWhileRefreshing) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialY = event.getY();
			dragging = false;
			// True on down, so the rest of the gesture comes here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing && !dragging) {
				checkDragStart(event.getY());
			}
			if (dragging) {
				float distance = event.getY() - initialY;
				if (currentMode == Mode.PULL_FROM_END) {
					// A pull at the end is an upward move, so the sign flips to make it positive.
					distance = -distance;
				}
				// Half the finger's travel, so the layout follows with some resistance.
				setPullHeight(currentMode, Math.max(0, (int) (distance / 2)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				LoadingLayout layout = layoutFor(currentMode);
				// The pull is half the finger's travel, so with contentHeight 60 the finger must
				// move 120 px.
				if (layout.pullHeight >= layout.contentHeight) {
					setRefreshingState(true);
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh(currentMode);
					}
				} else {
					// A short pull snaps back to hidden and starts no refresh.
					setPullHeight(currentMode, 0);
				}
			}
			return true;
		}
		return false;
	}
}
