/*
 * ImageView that invalidates itself after each horizontal offset so it redraws at its shifted
 * position.
 */
package com.velrelor.widget;

import android.content.Context;
import android.widget.ImageView;

public class CoverImageView extends ImageView{

	public CoverImageView(Context context) {
		super(context);
	}
	
	/**
	 * 平移后重绘
	 */
	@Override
	public void offsetLeftAndRight(int offset) {
		super.offsetLeftAndRight(offset);
		invalidate();
	}
	
	
	   
}
