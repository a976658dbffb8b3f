/*
 * Customizes the ShareSDK authorization page when it is created. It hides the ShareSDK logo and
 * restyles the title bar as a centered gray bar showing the cancel string. It also replaces the
 * default pop-up animation with a one-second slide in from the left.
 */
package com.velrelor.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import com.velrelor.app.faguhw.R;

public class MyAdapter extends AuthorizeAdapter {
	@Override
	public void onCreate() {
		// 隐藏logo，建议调用
		hideShareSDKLogo();
		TitleLayout llTitle = getTitleLayout();

		llTitle.getTvTitle().setText(R.string.str_cancal);
		llTitle.setBackgroundColor(Color.GRAY);
		llTitle.getTvTitle().setGravity(Gravity.CENTER);
		disablePopUpAnimation(); // 取消弹出动画
		// The animation starts one full own-width to the left and ends at its place, with no
		// vertical movement.
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		ta.setDuration(1000);
		((View) getBodyView().getParent()).setAnimation(ta); // 替换弹出动画
	}
}
