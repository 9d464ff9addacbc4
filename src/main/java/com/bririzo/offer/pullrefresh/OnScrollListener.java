package com.bririzo.offer.pullrefresh;

/**
 * Scroll listener of the pull-to-refresh list; it declares no callbacks.
 */
public interface OnScrollListener {
}
