/*
 * Stand-in for ILoadingLayout of Chris Banes' Android-PullToRefresh library: the served 2.1.1
 * apklib lacks isHeaderShown()/isFooterShown(), which the app calls, so this package is a small
 * working replacement with only the members the app calls. This is the label text of the
 * header and footer that a pull shows.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	/** Sets the "last updated" line shown under the pull hint. */
	void setLastUpdatedLabel(CharSequence label);
}
