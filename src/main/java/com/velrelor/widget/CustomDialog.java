/*
 * Base for the package's button dialogs: the four-argument constructor stores a layout id and
 * Handler, and onCreate shows that layout so subclasses find their buttons after super.onCreate.
 */
package com.velrelor.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

/**
* @ClassName: CustomDialog
* @Description: cusdialog 有返回
*/ 
public class CustomDialog extends Dialog{

	public int mLayout;
	public View mView;
	public Handler mHandler;
	public CustomDialog(Context context, int theme){
		super(context, theme);
	}
	
	public CustomDialog(Context context, int theme,int layout,Handler handler){
		super(context, theme);
		mLayout=layout;
		mHandler=handler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(mLayout);
		// mView is a second, separate inflation of the layout, not the tree on screen.
		this.mView = LayoutInflater.from(getContext()).inflate(mLayout, null);
	}
	
	
}
