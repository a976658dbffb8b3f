package cn.sharesdk.framework;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the title bar of ShareSDK's authorisation page (see ShareSDK).
 */
public class TitleLayout extends LinearLayout {
	private TextView mTvTitle;

	public TitleLayout(Context context) {
		super(context);
		mTvTitle = new TextView(context);
		addView(mTvTitle);
	}

	public TextView getTvTitle() {
		return mTvTitle;
	}
}
