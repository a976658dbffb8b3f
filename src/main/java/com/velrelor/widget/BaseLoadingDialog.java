package com.velrelor.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows a loading dialog, runs doInBackground on a worker thread, then closes the dialog and hands
 * the result to doStuffWithResult on the UI thread.
 */
public abstract class BaseLoadingDialog<Params, Result> {

	protected Activity mActivity;
	protected int mFailMsgId;
	private ProgressDialog mDialog;
	private Handler mUiHandler = new Handler(Looper.getMainLooper());

	public BaseLoadingDialog(Activity activity, int loadingMsgId, int failMsgId) {
		mActivity = activity;
		mFailMsgId = failMsgId;
		mDialog = new ProgressDialog(activity);
		mDialog.setMessage(activity.getString(loadingMsgId));
	}

	protected abstract Result doInBackground(Params... params);

	public abstract void doStuffWithResult(Result result);

	public void execute(final Params... params) {
		mDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Result result = doInBackground(params);
				mUiHandler.post(new Runnable() {
					@Override
					public void run() {
						dismiss();
						doStuffWithResult(result);
					}
				});
			}
		}).start();
	}

	/**
	 * Closes the dialog only; a running load still delivers its result.
	 */
	public void dismiss() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
