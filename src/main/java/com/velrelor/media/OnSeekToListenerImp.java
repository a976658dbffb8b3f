/*
 * Tells a short tap from a hold with a delayed runnable. ACTION_DOWN schedules mSeekRunnable after
 * HOLD_DELAY, and mIsSeeking records whether it ran before ACTION_UP.
 */
package com.velrelor.media;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the next/previous buttons: a tap goes to the next or previous track, holding
 * the button seeks forward or back every half second until it is released.
 */
public class OnSeekToListenerImp implements View.OnTouchListener {

	private static final int HOLD_DELAY = 500;// ms
	private static final int SEEK_SECONDS = 5;

	private PlayerEngine mPlayerEngine;
	private SeekToMode mSeekToMode;
	private boolean mIsSeeking = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mSeekRunnable = new Runnable() {
		@Override
		public void run() {
			mIsSeeking = true;
			if (mSeekToMode == SeekToMode.EForward) {
				mPlayerEngine.forward(SEEK_SECONDS);
			} else {
				mPlayerEngine.rewind(SEEK_SECONDS);
			}
			// Reschedules itself, so a hold keeps seeking until ACTION_UP or ACTION_CANCEL removes
			// it. A 1.2 s hold runs it at 500 and 1000 ms, which seeks 10 seconds in total.
			mHandler.postDelayed(this, HOLD_DELAY);
		}
	};

	public OnSeekToListenerImp(PlayerEngine playerEngine, SeekToMode seekToMode) {
		mPlayerEngine = playerEngine;
		mSeekToMode = seekToMode;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIsSeeking = false;
			mHandler.postDelayed(mSeekRunnable, HOLD_DELAY);
			// Returning true claims the gesture, which is what delivers the later UP or CANCEL
			// here.
			return true;
		case MotionEvent.ACTION_UP:
			mHandler.removeCallbacks(mSeekRunnable);
			if (!mIsSeeking) {
				if (mSeekToMode == SeekToMode.EForward) {
					mPlayerEngine.next();
				} else {
					mPlayerEngine.prev();
				}
			}
			return true;
		// A cancelled touch stops seeking but never changes track.
		case MotionEvent.ACTION_CANCEL:
			mHandler.removeCallbacks(mSeekRunnable);
			return true;
		default:
			return false;
		}
	}
}
