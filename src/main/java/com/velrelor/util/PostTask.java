/*
 * Sends a form POST on a background thread while a progress dialog is shown, then hands the body
 * to a listener. execute() runs onPreExecute on the UI thread to show the dialog. doInBackground
 * posts the static parameter list to the URL given in the constructor through HttpManager.
 * onPostExecute closes the dialog and calls onDataSuccessfully with a non-null body, or
 * onDataFailed otherwise.
 */
package com.velrelor.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.velrelor.app.faguhw.R;
import com.velrelor.manager.HttpManager;

import java.util.List;

import org.apache.http.NameValuePair;

public class PostTask extends AsyncTask<String, Integer, String> {
	private Context mContext;
	private ProgressDialog mUpdateProgress;
	private String mUrl;
	/**
	 * The field is static, so every PostTask shares one list. A setParams call on one task
	 * replaces the parameters of any task that has not yet run doInBackground.
	 */
	static List<NameValuePair> mParams = null;
    OnDataFinishedListener onDataFinishedListener;
    
    public interface OnDataFinishedListener {
        public void onDataSuccessfully(String dataSet);
        public void onDataFailed();
    }

	public PostTask(Context context, String url) {
		mUrl = url;
		mContext = context;
	}
	
	public void setParams(List<NameValuePair> param) {
		mParams = param;
	}
	
	private void showProgressDialog() {
		mUpdateProgress = new ProgressDialog(mContext);
		mUpdateProgress.setMessage(mContext.getString(R.string.load_loading));
		// Cancelling only hides the dialog; nothing cancels the task, so the listener is still
		// called when the request finishes.
		mUpdateProgress.setCancelable(true);
		mUpdateProgress.show();
	}

	public void setOnDataFinishedListener(OnDataFinishedListener mOnDataFinishedListener) {
		onDataFinishedListener = mOnDataFinishedListener;
	}
	 

	@Override
	protected String doInBackground(String... params) {
		// Arguments given to execute() are ignored; the URL comes from the constructor and the
		// body from the shared mParams.
		return new HttpManager().getParseResult(HttpMode.POST, mUrl, mParams);
		
	}

	@Override
	protected void onPreExecute() {
		showProgressDialog();
	}

	@Override
	protected void onPostExecute(String result) {
		if (mUpdateProgress != null) {
			mUpdateProgress.dismiss();
		}

		// The listener is called without a null check, so it must be set before the task finishes.
		if (result != null) {
			onDataFinishedListener.onDataSuccessfully(result);
		} else {
			onDataFinishedListener.onDataFailed();
		}

	}

	@Override
	protected void onProgressUpdate(Integer... progresses) {
		super.onProgressUpdate(progresses);
	}
	
	
}
