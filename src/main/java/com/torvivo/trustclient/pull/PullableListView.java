/*
 * Answers the pull layout's questions from the positions of the list's first and last children
 * relative to its own edges.
 */
package com.torvivo.trustclient.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that lets a pull down start when its first row is at the top, a pull up when its
 * last row is at the bottom, and both when it is empty.
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		if (getCount() == 0)
			return true;
		if (getFirstVisiblePosition() != 0)
			return false;
		View first = getChildAt(0);
		// 还没有布局过的行视为在顶部
		return first == null || first.getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0)
			return true;
		// When no rows are laid out yet, the list counts as at the bottom; otherwise the last
		// adapter row must be visible and its bottom must lie within the measured height.
		if (getChildCount() == 0)
			return true;
		if (getLastVisiblePosition() != getCount() - 1)
			return false;
		View last = getChildAt(getChildCount() - 1);
		return last.getBottom() <= getMeasuredHeight();
	}
}
