/*
 * Confirm dialog on a caller-supplied layout. Its confirm button posts empty message -101 to the
 * handler given at construction and does not dismiss itself, while cancel only dismisses.
 * super.onCreate must run first, since it sets the content view the buttons are found in.
 */
package com.velrelor.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.velrelor.app.faguhw.R;

public class DownNotepayDialog extends CustomDialog implements View.OnClickListener{

	private Button mOkPay;
	private Button mCancalPay;
	
	public DownNotepayDialog(Context context, int theme,int layout,Handler handler) {
		super(context, theme,layout,handler);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOkPay = (Button) findViewById(R.id.btn_down_ok_pay);
		mCancalPay = (Button) findViewById(R.id.btn_down_cancal_pay);
		mOkPay.setOnClickListener(this);
		mCancalPay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_down_ok_pay:
			mHandler.sendEmptyMessage(-101);
			break;
		case R.id.btn_down_cancal_pay:
			dismiss();
			break;
		}
	}

}
