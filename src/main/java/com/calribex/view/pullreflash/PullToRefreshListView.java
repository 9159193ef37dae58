package com.calribex.view.pullreflash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * PullToRefreshBase around a ListView. With scroll loading enabled, a scroll that stops on the
 * last row asks for the next page.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
					if (isReadyForPullUp()) {
						onScrolledToEnd();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView lv = mRefreshableView;
		Adapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty() || lv.getChildCount() == 0) {
			return true;
		}
		if (lv.getFirstVisiblePosition() == 0) {
			View first = lv.getChildAt(0);
			return first.getTop() >= lv.getPaddingTop();
		}
		return false;
	}

	/** Whether the last row is shown in full. */
	protected boolean isReadyForPullUp() {
		ListView lv = mRefreshableView;
		Adapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return false;
		}
		int last = adapter.getCount() - 1;
		if (lv.getLastVisiblePosition() >= last) {
			View lastChild = lv.getChildAt(lv.getChildCount() - 1);
			return lastChild != null && lastChild.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
		}
		return false;
	}
}
