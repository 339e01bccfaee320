/*
 * Turns vertical drags into a shared offset and lays out head, content and foot around it, so the
 * pulled parts follow the finger. dispatchTouchEvent updates pullDownY or pullUpY and the state,
 * and onLayout places the children from their sum. On release, moveBack eases the offset to a
 * resting place on the main thread. The listener starts work on release, and the owner must then
 * call refreshFinish or loadmoreFinish; that shows a result for one second, then returns to INIT
 * and closes.
 */
package com.torvivo.trustclient.pull;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivo.trustclient.R;

/**
 * Holds exactly three children: the head (refresh_head), the content and the foot (load_more).
 * The head sits above the content and the foot below it; a pull moves all three by the pulled
 * offset. A pull down past the head's height starts a refresh, a pull up past the foot's height
 * a load, each on release. Content that does not implement Pullable may be pulled in a direction
 * where nothing inside it can scroll any more.
 */
public class PullToRefreshLayout extends FrameLayout {

	/**
	 * Called on the main thread from the touch release. Each call must be answered by the matching
	 * finish method, or the head or foot stays open.
	 */
	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private static final int INIT = 0;				// 初始状态
	private static final int RELEASE_TO_REFRESH = 1;	// 释放刷新
	private static final int REFRESHING = 2;			// 正在刷新
	private static final int RELEASE_TO_LOAD = 3;		// 释放加载
	private static final int LOADING = 4;				// 正在加载
	private static final int DONE = 5;					// 显示结果

	/** Finger distance per pixel of offset. */
	private static final float RATIO = 2;
	/** How long the result stays before head or foot goes away, ms. */
	private static final int SHOW_RESULT = 1000;

	private int state = INIT;
	private OnRefreshListener mListener;

	private float lastY;
	private float pullDownY = 0;	// 头部露出的高度
	private float pullUpY = 0;		// 底部露出的高度(负数)
	/**
	 * The heights of head and foot, refreshed on each layout; they are both the trigger distance
	 * and the resting offset while work runs.
	 */
	private int refreshDist = 0;
	private int loadmoreDist = 0;
	private boolean bTouch = false;
	private boolean bCanceled = false;

	private View refreshView, pullableView, loadmoreView;
	private View pullIcon, refreshingIcon, pullupIcon, loadingIcon;
	private ImageView stateIv, loadstateIv;
	private TextView stateTv, loadstateTv;

	private final Handler handBack = new Handler();
	/**
	 * Runs every 10 ms until both offsets reach their targets. It does nothing during a touch or
	 * while a result is shown, so the finger or the result display keeps the current offset.
	 */
	private final Runnable moveBack = new Runnable() {
		public void run() {
			if (bTouch || state == DONE)
				return;
			// While refreshing, the head rests fully shown, and while loading, the foot does;
			// otherwise both go back to 0.
			float toDown = state == REFRESHING ? refreshDist : 0;
			float toUp = state == LOADING ? -loadmoreDist : 0;
			pullDownY = step(pullDownY, toDown);
			pullUpY = step(pullUpY, toUp);
			requestLayout();
			if (pullDownY != toDown || pullUpY != toUp)
				handBack.postDelayed(this, 10);
		}
	};

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		refreshView = getChildAt(0);
		pullableView = getChildAt(1);
		loadmoreView = getChildAt(2);
		pullIcon = refreshView.findViewById(R.id.pull_icon);
		refreshingIcon = refreshView.findViewById(R.id.refreshing_icon);
		stateIv = (ImageView) refreshView.findViewById(R.id.state_iv);
		stateTv = (TextView) refreshView.findViewById(R.id.state_tv);
		pullupIcon = loadmoreView.findViewById(R.id.pullup_icon);
		loadingIcon = loadmoreView.findViewById(R.id.loading_icon);
		loadstateIv = (ImageView) loadmoreView.findViewById(R.id.loadstate_iv);
		loadstateTv = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		changeState(INIT);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		refreshDist = refreshView.getMeasuredHeight();
		loadmoreDist = loadmoreView.getMeasuredHeight();
		// off moves all three children together: with a 150-pixel head, off 150 puts the head at
		// 0..150 and the content just below it.
		int off = (int) (pullDownY + pullUpY);
		int h = pullableView.getMeasuredHeight();
		refreshView.layout(0, off - refreshDist, refreshView.getMeasuredWidth(), off);
		pullableView.layout(0, off, pullableView.getMeasuredWidth(), off + h);
		loadmoreView.layout(0, off + h, loadmoreView.getMeasuredWidth(), off + h + loadmoreDist);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			bTouch = true;
			bCanceled = false;
			// Stops any easing, so the drag continues from wherever the offset is now.
			handBack.removeCallbacks(moveBack);
			break;
		case MotionEvent.ACTION_MOVE:
			// With RATIO 2, a 300-pixel drag moves the offset by 150. lastY is updated before the
			// DONE check, so dragging during a result display does not cause a jump afterwards.
			float dy = (ev.getY() - lastY) / RATIO;
			lastY = ev.getY();
			if (state == DONE)
				break;
			// A pull down continues once the head shows. A new one needs a downward move, a hidden
			// foot, no load running and content at its top; the pull-up branch below mirrors this.
			if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && state != LOADING && canPullDown())) {
				// Clamped at 0 so that dragging back cannot overshoot into a pull up, and clamped
				// at the layout height.
				pullDownY = Math.max(0, Math.min(pullDownY + dy, getMeasuredHeight()));
				// Crossing refreshDist in either direction flips between INIT and
				// RELEASE_TO_REFRESH; REFRESHING and the other states stay as they are.
				if (state == INIT && pullDownY >= refreshDist)
					changeState(RELEASE_TO_REFRESH);
				else if (state == RELEASE_TO_REFRESH && pullDownY < refreshDist)
					changeState(INIT);
			} else if (pullUpY < 0 || (dy < 0 && state != REFRESHING && canPullUp())) {
				pullUpY = Math.min(0, Math.max(pullUpY + dy, -getMeasuredHeight()));
				if (state == INIT && -pullUpY >= loadmoreDist)
					changeState(RELEASE_TO_LOAD);
				else if (state == RELEASE_TO_LOAD && -pullUpY < loadmoreDist)
					changeState(INIT);
			}
			if (pullDownY > 0 || pullUpY < 0) {
				requestLayout();
				// 拉动开始后内容不再收到这次触摸, 以免同时滚动或点击
				if (!bCanceled) {
					bCanceled = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			bTouch = false;
			// Only a release past the threshold starts work; a release below it stays in INIT, and
			// moveBack closes the head.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (mListener != null)
					mListener.onRefresh(this);
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (mListener != null)
					mListener.onLoadMore(this);
			}
			handBack.post(moveBack);
			break;
		}
		// Once the content has been cancelled, it receives nothing until the next ACTION_DOWN
		// clears the flag.
		if (bCanceled)
			return true;
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Ends a refresh started by a pull; ignored when no refresh is running.
	 */
	public void refreshFinish(int result) {
		if (state != REFRESHING)
			return;
		refreshingIcon.setVisibility(View.GONE);
		stateIv.setVisibility(View.VISIBLE);
		// 0 means success; any other value shows the failure image and text.
		if (result == 0) {
			stateIv.setImageResource(R.drawable.refresh_succeed);
			stateTv.setText(R.string.refresh_succeed);
		} else {
			stateIv.setImageResource(R.drawable.refresh_failed);
			stateTv.setText(R.string.refresh_fail);
		}
		showResult();
	}

	/**
	 * Ends a load started by a pull up; ignored when no load is running.
	 */
	public void loadmoreFinish(int result) {
		if (state != LOADING)
			return;
		loadingIcon.setVisibility(View.GONE);
		loadstateIv.setVisibility(View.VISIBLE);
		if (result == 0) {
			loadstateIv.setImageResource(R.drawable.load_succeed);
			loadstateTv.setText(R.string.load_succeed);
		} else {
			loadstateIv.setImageResource(R.drawable.load_failed);
			loadstateTv.setText(R.string.load_fail);
		}
		showResult();
	}

	private void showResult() {
		// Set directly rather than through changeState, so the result icon and text stay until
		// INIT restores the pull arrow.
		state = DONE;
		handBack.postDelayed(new Runnable() {
			public void run() {
				changeState(INIT);
				handBack.post(moveBack);
			}
		}, SHOW_RESULT);
	}

	private void changeState(int to) {
		state = to;
		switch (state) {
		case INIT:
			stateIv.setVisibility(View.GONE);
			refreshingIcon.setVisibility(View.GONE);
			pullIcon.setVisibility(View.VISIBLE);
			pullIcon.setRotation(0);
			stateTv.setText(R.string.pull_to_refresh);
			loadstateIv.setVisibility(View.GONE);
			loadingIcon.setVisibility(View.GONE);
			pullupIcon.setVisibility(View.VISIBLE);
			pullupIcon.setRotation(0);
			loadstateTv.setText(R.string.pullup_to_load);
			break;
		case RELEASE_TO_REFRESH:
			pullIcon.setRotation(180);
			stateTv.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			pullIcon.setVisibility(View.GONE);
			refreshingIcon.setVisibility(View.VISIBLE);
			stateTv.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			pullupIcon.setRotation(180);
			loadstateTv.setText(R.string.release_to_load);
			break;
		case LOADING:
			pullupIcon.setVisibility(View.GONE);
			loadingIcon.setVisibility(View.VISIBLE);
			loadstateTv.setText(R.string.loading);
			break;
		}
	}

	/**
	 * Content that implements Pullable decides for itself; any other view allows a pull only when
	 * nothing inside it can scroll up.
	 */
	private boolean canPullDown() {
		if (pullableView instanceof Pullable)
			return ((Pullable) pullableView).canPullDown();
		return !canScroll(pullableView, -1);
	}

	private boolean canPullUp() {
		if (pullableView instanceof Pullable)
			return ((Pullable) pullableView).canPullUp();
		return !canScroll(pullableView, 1);
	}

	/**
	 * True when the view or a shown view inside it can still scroll that way (-1 up, 1 down).
	 */
	private static boolean canScroll(View v, int direction) {
		// Hidden children are skipped, so a gone inner list does not block the pull.
		if (v.getVisibility() != View.VISIBLE)
			return false;
		if (v.canScrollVertically(direction))
			return true;
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++)
				if (canScroll(group.getChildAt(i), direction))
					return true;
		}
		return false;
	}

	/**
	 * Moves a third of the way each frame and snaps once within 8 px: from 120 toward 0 it goes
	 * 80, 53.3, 35.6, 23.7, 15.8, 10.5, 7.0, then 0.
	 */
	private static float step(float from, float to) {
		float d = to - from;
		if (Math.abs(d) <= 8)
			return to;
		return from + d / 3;
	}
}
