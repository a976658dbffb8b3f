/*
 * Button subclass with no added behavior; its AttributeSet constructor lets layouts inflate it.
 */
package com.velrelor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class DownButton extends Button {

	public DownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
