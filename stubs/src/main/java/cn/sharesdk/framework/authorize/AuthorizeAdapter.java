package cn.sharesdk.framework.authorize;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.TitleLayout;

/**
 * Stand-in for ShareSDK's hook that lets an app customise the authorisation page (see
 * cn.sharesdk.framework.ShareSDK). The page is plain: a title bar above a body, no logo and no
 * pop-up animation.
 */
public class AuthorizeAdapter {
	private TitleLayout mTitleLayout;
	private RelativeLayout mBodyView;

	/** Called by the stand-in before onCreate. */
	public void buildPage(Context context) {
		LinearLayout page = new LinearLayout(context);
		page.setOrientation(LinearLayout.VERTICAL);
		mTitleLayout = new TitleLayout(context);
		mBodyView = new RelativeLayout(context);
		page.addView(mTitleLayout);
		page.addView(mBodyView);
	}

	public void onCreate() {
	}

	public void hideShareSDKLogo() {
	}

	public void disablePopUpAnimation() {
	}

	public TitleLayout getTitleLayout() {
		return mTitleLayout;
	}

	public RelativeLayout getBodyView() {
		return mBodyView;
	}
}
