/*
 * Stand-in for PullToRefreshBase of Chris Banes' Android-PullToRefresh library: the served 2.1.1
 * apklib lacks isHeaderShown()/isFooterShown(), which the app calls, so this package is a small
 * working replacement with only the members the app calls. A vertical layout holding a header
 * text, the refreshable view and a footer text: a finger pulled down (by PULL_DISTANCE_DP or
 * more) while the view is at its top shows the header, and on release calls onRefresh with
 * isHeaderShown() true; pulled up at its end it does the same with the footer. onRefreshComplete()
 * hides both again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Called when a pull at either end is released. */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** How far (in dp) a finger has to pull before a release refreshes. */
	private static final int PULL_DISTANCE_DP = 60;

	private final T refreshableView;
	private final TextView header;
	private final TextView footer;
	private final int pullDistance;
	private OnRefreshListener<T> listener;
	private CharSequence lastUpdated = "";
	private boolean refreshing = false;
	private float downY = -1;
	private boolean atStart;
	private boolean atEnd;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		pullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density);

		header = newLabel(context);
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		T view = createRefreshableView(context, attrs);
		super.addView(view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		footer = newLabel(context);
		super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = view;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart(T view);

	protected abstract boolean isReadyForPullEnd(T view);

	/** Children added from a layout go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public final void setOnRefreshListener(OnRefreshListener<T> l) {
		listener = l;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				lastUpdated = label == null ? "" : label;
				showLabel(header, isHeaderShown(), (String) header.getTag());
				showLabel(footer, isFooterShown(), (String) footer.getTag());
			}
		};
	}

	public final boolean isHeaderShown() {
		return header.getVisibility() == VISIBLE;
	}

	public final boolean isFooterShown() {
		return footer.getVisibility() == VISIBLE;
	}

	public final void onRefreshComplete() {
		refreshing = false;
		showLabel(header, false, "下拉刷新");
		showLabel(footer, false, "上拉加载");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Watched here, before the children (which may consume every event) get them.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			atStart = isReadyForPullStart(refreshableView);
			atEnd = isReadyForPullEnd(refreshableView);
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && !refreshing) {
				float dy = ev.getY() - downY;
				showLabel(header, atStart && dy >= pullDistance, "松开刷新");
				showLabel(footer, atEnd && dy <= -pullDistance, "松开加载");
			}
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && !refreshing) {
				float dy = ev.getY() - downY;
				boolean start = atStart && dy >= pullDistance;
				boolean end = !start && atEnd && dy <= -pullDistance;
				showLabel(header, start, "正在刷新...");
				showLabel(footer, end, "正在加载...");
				if (start || end) {
					refreshing = true;
					if (listener != null) {
						listener.onRefresh(this);
					}
				}
			}
			downY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (!refreshing) {
				onRefreshComplete();
			}
			downY = -1;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private TextView newLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setPadding(0, pullDistance / 4, 0, pullDistance / 4);
		showLabel(label, false, "");
		return label;
	}

	private void showLabel(TextView label, boolean shown, String hint) {
		label.setTag(hint);
		if (shown) {
			label.setText(lastUpdated.length() == 0 ? hint : hint + "\n" + lastUpdated);
		}
		label.setVisibility(shown ? VISIBLE : GONE);
	}
}
