/*
 * Shows a two-entry popup dialog that reports a choice back through the Handler passed to its
 * constructor. onCreate wires both text views to onClick. A tap sends COLLECT_LOCAL or COLLECT_NET
 * as an empty message and closes the dialog. setLocaltion positions the window relative to an
 * anchor view and needs laid-out views to read real sizes.
 */
package com.velrelor.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velrelor.app.faguhw.R;
import com.velrelor.widget.CustomDialog;

public class MenuDialog extends CustomDialog implements android.view.View.OnClickListener
{

	private Context mContext;
	
	private TextView mLocalCollect, mNetCollect;
	
	public MenuDialog(Context context, int theme, int layout, Handler h) {
		super(context, theme, layout, h);
		mContext = context;
		// A touch outside the window dismisses the dialog without sending any message.
		setCanceledOnTouchOutside(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLocalCollect = (TextView) findViewById(R.id.txtview_menu_collect_local);
		mNetCollect =  (TextView) findViewById(R.id.txtview_menu_collect_net);
		
		mLocalCollect.setOnClickListener(this);
		mNetCollect.setOnClickListener(this);
	}

	/**
	 * Places the window under anchorView; call after layout, since sizes read 0 before.
	 * y is window-relative, hence the status bar subtraction: anchor y 75, height 48, bar 25 gives
	 * 98.
	 */
	public void setLocaltion(Activity activity, View anchorView, View xView) {
		// 得到按钮在屏幕中坐标
		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];

		// 得到状态栏高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		Window win = getWindow();
		win.setGravity(Gravity.TOP | Gravity.LEFT);
		WindowManager.LayoutParams params = win.getAttributes();
		// Worked example: anchor x 300, visible frame right edge 720 and xView width 100 give 300
		// - 360 + 50 = -10.
		params.x = x - frame.right / 2 + xView.getWidth() / 2;
		params.y = y + anchorView.getHeight() - statusBarHeight;
		win.setAttributes(params);
		
	}

	@Override
	public void onClick(View v) {
		// The value stays -1 when the tapped view matches neither id, and then no message is sent.
		int what = -1;
		
		switch(v.getId())
		{
		case R.id.txtview_menu_collect_local:
			what = Const.COLLECT_LOCAL;
			break;
		case R.id.txtview_menu_collect_net:
			what = Const.COLLECT_NET;
			break;
		}
		
		if (what != -1) {
			mHandler.sendEmptyMessage(what);
		}
		// The dialog closes on every click, including one that sent no message.
		dismiss();
	}

}
