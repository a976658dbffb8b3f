/*
 * Lays out and animates one TextView per keyword. feedKeyword and rubKeywords edit the list, and
 * go2Show replaces all children with new ones built from it and starts their animations. onLayout
 * places each child in its own equal-height row, at the horizontal share stored in its tag.
 */
package com.velrelor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Keyword cloud: the fed keywords are shown by go2Show as clickable TextViews, one row each at a
 * random horizontal place, sliding in from the right (1) or the left (2).
 */
public class KeywordsFlow extends FrameLayout {

	private ArrayList<String> mKeywords = new ArrayList<String>();
	/**
	 * Stays 0 until setDuration is called, which makes the animations end at once.
	 */
	private long mDuration;
	private View.OnClickListener mItemClickListener;
	private Random mRandom = new Random();

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		mDuration = duration;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		mItemClickListener = listener;
	}

	public void feedKeyword(String keyword) {
		mKeywords.add(keyword);
	}

	public void rubKeywords() {
		mKeywords.clear();
	}

	public void go2Show(int animType) {
		removeAllViews();
		// Any animType other than 1 slides in from the left.
		float from = animType == 1 ? 1f : -1f;
		for (String keyword : mKeywords) {
			TextView txt = new TextView(getContext());
			txt.setText(keyword);
			// Sizes run from 14 to 21, since nextInt(8) gives 0 to 7.
			txt.setTextSize(14 + mRandom.nextInt(8));
			txt.setOnClickListener(mItemClickListener);
			// horizontal place as a share of the free width, used in onLayout
			txt.setTag(mRandom.nextFloat());
			addView(txt, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			AnimationSet anim = new AnimationSet(true);
			// Starts one parent width to the side and ends at the laid-out place, with no vertical
			// movement.
			anim.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, from,
					Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0));
			anim.addAnimation(new AlphaAnimation(0f, 1f));
			anim.setDuration(mDuration);
			txt.startAnimation(anim);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int count = getChildCount();
		int width = right - left;
		// The height is split evenly, so 300 pixels and 3 keywords give rows starting at 0, 100
		// and 200.
		int rowHeight = count == 0 ? 0 : (bottom - top) / count;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			// Every child must carry the Float tag that go2Show sets. With a width of 400, a child
			// 100 wide and a tag of 0.5, x is 150; a child wider than the view gets x = 0.
			int x = (int) ((Float) child.getTag() * Math.max(0, width - w));
			int y = i * rowHeight;
			child.layout(x, y, x + w, y + child.getMeasuredHeight());
		}
	}
}
