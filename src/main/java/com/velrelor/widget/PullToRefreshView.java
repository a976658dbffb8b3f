/*
 * Wraps an AdapterView child between a hidden header and footer and turns vertical drags at the
 * list's ends into refresh requests. onInterceptTouchEvent watches each gesture and claims it once
 * the finger has moved past the touch slop while the list sits at its top (pull down) or bottom
 * (pull up). From then on onTouchEvent updates the label, and a release far enough away switches
 * to the refreshing state and calls the matching listener. mPullState links the two touch methods,
 * and mRefreshing blocks new pulls until onHeaderRefreshComplete or onFooterRefreshComplete clears
 * it.
 */
package com.velrelor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrelor.app.faguhw.R;

/**
 * Vertical container that puts a header above and a footer below the list it wraps. Pulling down
 * while the list shows its top fires the header listener, pulling up while it shows its bottom
 * the footer listener, once the pull is released past a set distance. Header or footer stays in
 * its refreshing state until the matching ...Complete() call.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View mHeaderView, mFooterView;
	private TextView mHeaderText, mFooterText;
	private View mHeaderProgress, mFooterProgress;
	private AdapterView<?> mAdapterView;
	/**
	 * Distance in pixels a move must exceed before a pull is recognised, taken from the platform's
	 * scaled touch slop.
	 */
	private int mTouchSlop;
	/**
	 * Release threshold in pixels: 60 dp scaled by the display density, so 120 px at density 2.0.
	 */
	private int mRefreshDistance;
	/**
	 * Y of the ACTION_DOWN in this view's coordinates; both touch methods measure the pull from
	 * it.
	 */
	private float mDownY;
	// PULL_DOWN or PULL_UP while a pull is followed, else 0
	private int mPullState;
	/**
	 * Set when a release starts a refresh; while true, onInterceptTouchEvent takes no gesture.
	 * Header and footer share it, so either complete call clears it.
	 */
	private boolean mRefreshing;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshDistance = (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The loop keeps overwriting, so with several AdapterView children the last one is
		// tracked; the header is added only after this scan, so it cannot shift the indexes here.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
			}
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderProgress = mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterProgress = mFooterView.findViewById(R.id.pull_to_load_progress);
		// Both start hidden and become visible only through showState.
		mHeaderView.setVisibility(GONE);
		mFooterView.setVisibility(GONE);
		// Index 0 puts the header above every child, and the plain addView puts the footer after
		// them all.
		addView(mHeaderView, 0);
		addView(mFooterView);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Without a tracked list there is no top or bottom to test, so touches are never taken.
		if (mRefreshing || mAdapterView == null) {
			return false;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = e.getY();
			// A new gesture forgets any pull state from the previous one.
			mPullState = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = e.getY() - mDownY;
			// Example: with a slop of 16 px, a down at y 100 and a move to y 120 give dy 20, which
			// starts a pull down if the list is at its top; a move to y 110 is still inside the
			// slop.
			if (dy > mTouchSlop && isListAtTop()) {
				mPullState = PULL_DOWN;
			} else if (dy < -mTouchSlop && isListAtBottom()) {
				mPullState = PULL_UP;
			}
			break;
		}
		// Returning true takes the rest of the gesture away from the list, so later events arrive
		// at onTouchEvent.
		return mPullState != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Without a claimed pull the event is left to others.
		if (mPullState == 0) {
			return false;
		}
		boolean header = mPullState == PULL_DOWN;
		// The distance from the down point is taken without its sign.
		boolean far = Math.abs(e.getY() - mDownY) >= mRefreshDistance;
		switch (e.getAction()) {
		// While moving, only the label changes between the pull and release texts, and the
		// progress view stays hidden.
		case MotionEvent.ACTION_MOVE:
			showState(header, far ? (header ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_footer_release_label)
					: (header ? R.string.pull_to_refresh_pull_label
					: R.string.pull_to_refresh_footer_pull_label), false);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The pull ends either way, so the next gesture is judged again in
			// onInterceptTouchEvent.
			mPullState = 0;
			// A cancel never starts a refresh, even past the threshold.
			if (far && e.getAction() == MotionEvent.ACTION_UP) {
				mRefreshing = true;
				if (header) {
					showState(true, R.string.pull_to_refresh_refreshing_label, true);
					if (mOnHeaderRefreshListener != null) {
						mOnHeaderRefreshListener.onHeaderRefresh(this);
					}
				} else {
					showState(false, R.string.pull_to_refresh_footer_refreshing_label, true);
					if (mOnFooterRefreshListener != null) {
						mOnFooterRefreshListener.onFooterRefresh(this);
					}
				}
			} else {
				(header ? mHeaderView : mFooterView).setVisibility(GONE);
			}
			break;
		}
		// Returning true keeps the rest of the claimed gesture coming to this method.
		return true;
	}

	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		mHeaderView.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		mRefreshing = false;
		mFooterView.setVisibility(GONE);
	}

	/**
	 * Makes the header or footer visible, sets its text, and shows its progress view only in the
	 * refreshing state.
	 */
	private void showState(boolean header, int textId, boolean refreshing) {
		(header ? mHeaderView : mFooterView).setVisibility(VISIBLE);
		(header ? mHeaderText : mFooterText).setText(textId);
		(header ? mHeaderProgress : mFooterProgress).setVisibility(refreshing ? VISIBLE : GONE);
	}

	private boolean isListAtTop() {
		// getChildAt gives null when the list has no rows, and an empty list counts as being at
		// its top.
		View first = mAdapterView.getChildAt(0);
		// Otherwise item 0 must be the first one visible and its row must sit no higher than the
		// list's top padding.
		return first == null || (mAdapterView.getFirstVisiblePosition() == 0
				&& first.getTop() >= mAdapterView.getPaddingTop());
	}

	private boolean isListAtBottom() {
		// With no rows the index is -1, getChildAt gives null, and the list counts as being at its
		// bottom.
		View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
		// Example: with a height of 800 and a bottom padding of 10, the last item's row must end
		// at 790 or above.
		return last == null || (mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom());
	}
}
