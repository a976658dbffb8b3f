/*
 * Shows a cancelable rating dialog that posts a grade for the book id given through setBookId.
 * Each rating change stores the stars doubled in mStar. A click on the submit button builds the
 * form fields and sends them on a background thread. Through the handler passed to the
 * constructor, it then shows a toast and closes the dialog, but only if the reply passes
 * PayManager.isPayVerify.
 */
package com.velrelor.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import com.velrelor.app.faguhw.R;
import com.velrelor.http.API;
import com.velrelor.manager.HttpManager;
import com.velrelor.manager.PayManager;
import com.velrelor.manager.SharedPreManager;
import com.velrelor.manager.ShowManager;
import com.velrelor.util.HttpMode;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StarDialog extends CustomDialog implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

	private Button mSubmit;
	private RatingBar mRatingBar;
	/**
	 * Last grade reported by the rating bar; only onRatingChanged changes it from 0.
	 */
	private float mStar = 0;
	/**
	 * Sent as goodsid; it stays 0 unless setBookId is called before the submit click.
	 */
	private int mBookId = 0;
	private SharedPreManager mPreManager;
	private Context mContext;

	public StarDialog(Context context, int theme, int layout, Handler handerl) {
		super(context, theme, layout, handerl);
		setCancelable(true);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSubmit = (Button) findViewById(R.id.btn_star_comment);
		mRatingBar = (RatingBar) findViewById(R.id.ratingBar_comment);
		mSubmit.setOnClickListener(this);
		mRatingBar.setOnRatingBarChangeListener(this);
		mRatingBar.setProgress(5);
	}

	public void setBookId(int bookId) {
		mBookId = bookId;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_star_comment:
			final HttpManager httpManager = new HttpManager();
			mPreManager = new SharedPreManager(mContext);
			// The stored user id decides whether the request is tied to an account: uid and
			// mainkey are added only when it is positive.
			int userid = mPreManager.getInt(SharedPreManager.USER_KEY);
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			// A float plus an empty string gives text such as 7.0, so a 3.5-star rating is sent as
			// grade 7.0.
			params.add(new BasicNameValuePair("grade", mStar + ""));
			params.add(new BasicNameValuePair("goodsid", mBookId + ""));
			if (userid > 0) {
				params.add(new BasicNameValuePair("uid", userid + ""));
				params.add(new BasicNameValuePair("mainkey",
						"YOUR_MAIN_KEY"));
			}
			// The POST runs on a worker thread; the answer is checked on the UI thread.
			new Thread() {
				@Override
				public void run() {
					final String result = httpManager.getParseResult(HttpMode.POST,
							API.STAR_URL, params);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (PayManager.isPayVerify(result)) {
								ShowManager.showToast(getContext(), R.string.str_starcommented);
								// If the check fails, the dialog stays open, and each further
								// click starts another thread and request.
								dismiss();
							}
						}
					});
				}
			}.start();
			break;

		default:
			break;
		}

	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// grade is sent on a 10-point scale
		mStar = rating * 2;
	}

}
