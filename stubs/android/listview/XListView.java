/*
 * Stand-in for the XListView pull-to-refresh list (package "listview") that the app was built with:
 * no registry serves it, so this is a small working replacement with only the members the app
 * calls. It is a ListView with one header row (so data rows start at position 1, as every click
 * handler of the app assumes) that a pull down at the top turns into a refresh, and a "load more"
 * footer row, shown when loading is enabled, that a tap, a scroll down to it or a pull up at the
 * end turns into a load.
 */
package listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

	/** Callbacks of the list: a pull down at the top refreshes, the footer loads more. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** How far (in dp) a finger has to pull before a release refreshes or loads more. */
	private static final int PULL_DISTANCE_DP = 60;

	private IXListViewListener listener;
	private final LinearLayout header;
	private final TextView headerText;
	private final TextView footer;
	private final int pullDistance;
	private boolean refreshEnabled = true;
	private boolean loadEnabled = false;
	private boolean refreshing = false;
	private boolean loading = false;
	private boolean footerAdded = false;
	private String refreshTime = "";
	private String hint = "";
	private float downY = -1;
	private boolean pulling = false;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		pullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density);

		// The header row: a text that is 0 px high until the list is pulled down.
		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
		showHeader(0, "下拉刷新");

		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, pullDistance / 4, 0, pullDistance / 4);
		footer.setText("查看更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});

		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// Only a scroll by the user down a list longer than the screen loads more, not the
				// first layout of a short list or a pull at its top.
				if (scrollState != SCROLL_STATE_IDLE && !pulling && first > 0 && footerVisible()) {
					startLoadMore();
				}
			}
		});
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
		if (!enable) {
			refreshing = false;
			showHeader(0, "下拉刷新");
		}
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		if (enable && !footerAdded) {
			addFooterView(footer, null, false);
			footerAdded = true;
		} else if (!enable && footerAdded) {
			removeFooterView(footer);
			footerAdded = false;
			loading = false;
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void stopRefresh() {
		refreshing = false;
		showHeader(0, "下拉刷新");
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		refreshTime = time == null ? "" : time;
		showHeader(headerText.getLayoutParams().height, hint);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Watched here, before the rows or the list itself handle the event; the list still gets
		// every event (so a pull is a scroll to it, never an item click).
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && refreshEnabled && !refreshing && getFirstVisiblePosition() == 0) {
				float dy = ev.getY() - downY;
				pulling = dy > 0;
				showHeader(pulling ? (int) (dy / 2) : 0, dy >= pullDistance ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0) {
				float dy = ev.getY() - downY;
				if (pulling && dy >= pullDistance) {
					startRefresh();
				} else if (!refreshing) {
					showHeader(0, "下拉刷新");
				}
				if (dy <= -pullDistance && footerVisible()) {
					startLoadMore();
				}
			}
			downY = -1;
			pulling = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (!refreshing) {
				showHeader(0, "下拉刷新");
			}
			downY = -1;
			pulling = false;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startRefresh() {
		if (refreshing || !refreshEnabled) {
			return;
		}
		refreshing = true;
		showHeader(pullDistance / 2, "正在刷新...");
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (loading || !loadEnabled || !footerAdded) {
			return;
		}
		loading = true;
		footer.setText("正在加载...");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private boolean footerVisible() {
		return footerAdded && getChildCount() > 0 && getLastVisiblePosition() >= getCount() - 1;
	}

	private void showHeader(int height, String newHint) {
		hint = newHint;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			headerText.setLayoutParams(lp);
		}
		String text = refreshTime.length() == 0 ? hint : hint + "\n最近更新：" + refreshTime;
		if (!text.contentEquals(headerText.getText())) {
			headerText.setText(text);
		}
	}
}
