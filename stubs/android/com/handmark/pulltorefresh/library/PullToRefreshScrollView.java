/*
 * Stand-in for PullToRefreshScrollView of Chris Banes' Android-PullToRefresh library (see
 * PullToRefreshBase): a ScrollView that refreshes when pulled down at its top or up at its end.
 * The one child declared inside it in a layout goes into the inner ScrollView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context, null);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context);
	}

	@Override
	protected boolean isReadyForPullStart(ScrollView view) {
		return view.getScrollY() <= 0;
	}

	@Override
	protected boolean isReadyForPullEnd(ScrollView view) {
		View child = view.getChildAt(0);
		return child == null || view.getScrollY() >= child.getHeight() - view.getHeight();
	}
}
