/*
 * Exit confirmation on a caller-supplied layout. OK posts empty message Const.EXIT to the handler
 * given at construction without dismissing, and cancel only dismisses. super.onCreate must run
 * first, since it sets the content view that btn_ok_exit and btn_cancal_exit are found in.
 */
package com.velrelor.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.velrelor.app.faguhw.R;
import com.velrelor.util.Const;

public class ExitDialog extends CustomDialog implements View.OnClickListener{
	private Button mOk;
	private Button mCancal;
	public ExitDialog(Context context, int theme,int layout,Handler handler) {
		super(context, theme,layout,handler);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOk = (Button) findViewById(R.id.btn_ok_exit);
		mCancal = (Button) findViewById(R.id.btn_cancal_exit);
		mOk.setOnClickListener(this);
		mCancal.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok_exit:
			mHandler.sendEmptyMessage(Const.EXIT);
			break;
		case R.id.btn_cancal_exit:
			this.dismiss();
			break;
		}
	}

}
