/*
 * Panels appear and vanish at once instead of sliding, so the opened and closed listeners fire on
 * the call itself rather than when an animation ends, as they do in the library.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A plain working replacement for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib),
 * with only the members DrawerView and MainActivity call. No dragging and no animation: the
 * activity's content sits inside this layout, and the two menu panels (left: setMenu, right:
 * setSecondaryMenu) are laid over it when shown, leaving the behind offset free on the far side
 * with the shadow at the panel's edge. showContent hides both.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final LinearLayout leftHolder, rightHolder;
	private final FrameLayout leftPanel, rightPanel;
	private final View leftShadow, rightShadow, leftFree, rightFree;
	private int shadowWidth = 0;
	private int behindOffset = 0;
	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Activity activity) {
		super(activity);
		leftPanel = new FrameLayout(activity);
		leftShadow = new View(activity);
		leftFree = new View(activity);
		leftHolder = holder(leftPanel, leftShadow, leftFree);
		rightPanel = new FrameLayout(activity);
		rightShadow = new View(activity);
		rightFree = new View(activity);
		rightHolder = holder(rightFree, rightShadow, rightPanel);
		// A shown panel takes the touches over it; the free part passes them on to the content.
		leftPanel.setClickable(true);
		rightPanel.setClickable(true);
		sizeSides();
	}

	private LinearLayout holder(View a, View b, View c) {
		LinearLayout h = new LinearLayout(getContext());
		h.setOrientation(LinearLayout.HORIZONTAL);
		h.addView(a);
		h.addView(b);
		h.addView(c);
		h.setVisibility(View.GONE);
		addView(h, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return h;
	}

	/** The panel takes what the behind offset leaves; the shadow lies inside the offset at the panel's edge. */
	private void sizeSides() {
		int free = Math.max(0, behindOffset - shadowWidth);
		int shadow = Math.min(shadowWidth, behindOffset);
		leftPanel.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		rightPanel.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		leftShadow.setLayoutParams(new LinearLayout.LayoutParams(shadow, LayoutParams.MATCH_PARENT));
		rightShadow.setLayoutParams(new LinearLayout.LayoutParams(shadow, LayoutParams.MATCH_PARENT));
		leftFree.setLayoutParams(new LinearLayout.LayoutParams(free, LayoutParams.MATCH_PARENT));
		rightFree.setLayoutParams(new LinearLayout.LayoutParams(free, LayoutParams.MATCH_PARENT));
	}

	/** Both panels are always available here, so LEFT_RIGHT is the only mode. */
	public void setMode(int mode) {
	}

	/** Nothing is dragged, so there is no touch mode to keep. */
	public void setTouchModeAbove(int mode) {
	}

	/** Nothing slides, so nothing fades. */
	public void setFadeDegree(float degree) {
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		sizeSides();
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		sizeSides();
	}

	public void setShadowDrawable(int resId) {
		leftShadow.setBackgroundResource(resId);
	}

	public void setSecondaryShadowDrawable(int resId) {
		rightShadow.setBackgroundResource(resId);
	}

	/** Moves the activity's content view into this layout and puts this layout in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored: the library wraps the whole window decor for SLIDING_WINDOW, but
		// here the content view is always the one moved.
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int res) {
		// This inflates into the panel alongside whatever it already holds, whereas the library's
		// setMenu replaces the previous menu view.
		LayoutInflater.from(getContext()).inflate(res, leftPanel, true);
	}

	public void setSecondaryMenu(int res) {
		LayoutInflater.from(getContext()).inflate(res, rightPanel, true);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	public boolean isMenuShowing() {
		// This is true only for the left panel, whereas the library's isMenuShowing is also true
		// while the secondary menu is open.
		return leftHolder.getVisibility() == View.VISIBLE;
	}

	public boolean isSecondaryMenuShowing() {
		return rightHolder.getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		show(leftHolder, rightHolder);
	}

	public void showSecondaryMenu() {
		show(rightHolder, leftHolder);
	}

	public void showContent() {
		if (!isMenuShowing() && !isSecondaryMenuShowing())
			return;
		leftHolder.setVisibility(View.GONE);
		rightHolder.setVisibility(View.GONE);
		if (closedListener != null)
			closedListener.onClosed();
	}

	private void show(View panel, View other) {
		other.setVisibility(View.GONE);
		if (panel.getVisibility() == View.VISIBLE)
			return;
		panel.setVisibility(View.VISIBLE);
		if (openedListener != null)
			openedListener.onOpened();
	}
}
