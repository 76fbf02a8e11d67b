/*
 * Stand-in for the handmark PullToRefresh library (PullToRefreshBase): own code written from its
 * callers in com.elvono.internet (HomeFragment, NoticeFragment, AnnoFragment, GamesTestActivity,
 * GamesTest2Activity). A vertical LinearLayout holding a spinner, the refreshable view and a
 * second spinner. A downward drag while the view is at its start calls onPullDownToRefresh, an
 * upward drag while it is at its end calls onPullUpToRefresh, as far as the Mode allows; the
 * matching spinner shows until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED(false, false),
		PULL_FROM_START(true, false),
		PULL_FROM_END(false, true),
		BOTH(true, true);

		final boolean fromStart;
		final boolean fromEnd;

		Mode(boolean fromStart, boolean fromEnd) {
			this.fromStart = fromStart;
			this.fromEnd = fromEnd;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T refreshableView;
	private ProgressBar headerProgress;
	private ProgressBar footerProgress;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;

	private int touchSlop;
	private float downY;
	private boolean pulling;
	private boolean pullFromStart;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		headerProgress = new ProgressBar(context);
		headerProgress.setVisibility(GONE);
		LayoutParams headerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		headerParams.gravity = Gravity.CENTER_HORIZONTAL;
		addView(headerProgress, headerParams);

		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		footerProgress = new ProgressBar(context);
		footerProgress.setVisibility(GONE);
		LayoutParams footerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		footerParams.gravity = Gravity.CENTER_HORIZONTAL;
		addView(footerProgress, footerParams);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** true when the refreshable view shows its first row at the top. */
	protected abstract boolean isReadyForPullStart();

	/** true when the refreshable view shows its last row at the bottom. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	/** Ends the refreshing state and hides the spinners. */
	public final void onRefreshComplete() {
		refreshing = false;
		headerProgress.setVisibility(GONE);
		footerProgress.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				pulling = startsPull(ev.getY() - downY);
				break;
		}
		// Once a pull is seen, the rest of the gesture comes to onTouchEvent.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		float dy = ev.getY() - downY;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Reached when no child takes the touch; keep the gesture to watch for a pull.
				downY = ev.getY();
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!pulling) {
					pulling = startsPull(dy);
				}
				break;
			case MotionEvent.ACTION_UP:
				// Released still beyond the slop in the pull's direction: refresh.
				if (pulling && (pullFromStart ? dy > touchSlop : dy < -touchSlop)) {
					startRefresh(pullFromStart);
				}
				pulling = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				pulling = false;
				break;
		}
		return true;
	}

	/** Whether a drag of dy (positive = down) starts a pull the mode allows. */
	private boolean startsPull(float dy) {
		if (dy > touchSlop && mode.fromStart && isReadyForPullStart()) {
			pullFromStart = true;
			return true;
		}
		if (dy < -touchSlop && mode.fromEnd && isReadyForPullEnd()) {
			pullFromStart = false;
			return true;
		}
		return false;
	}

	private void startRefresh(boolean fromStart) {
		refreshing = true;
		if (fromStart) {
			headerProgress.setVisibility(VISIBLE);
		} else {
			footerProgress.setVisibility(VISIBLE);
		}
		if (listener != null) {
			if (fromStart) {
				listener.onPullDownToRefresh(this);
			} else {
				listener.onPullUpToRefresh(this);
			}
		}
	}
}
