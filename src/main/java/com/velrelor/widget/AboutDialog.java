/*
 * About box built on CustomDialog. onCreate fills txt_about_info from the str_about_version
 * string, with its {app_version} placeholder replaced by Common.getSoftwareVersion, and the OK
 * button only dismisses. The caller's layout must contain both ids, or findViewById returns null
 * and the calls on the views fail.
 */
package com.velrelor.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velrelor.app.faguhw.R;
import com.velrelor.util.Common;

public class AboutDialog extends CustomDialog implements View.OnClickListener{
	private Button mOk;
	private TextView mTxtAboutInfo;
	public AboutDialog(Context context, int theme,int layout,Handler handler) {
		super(context, theme,layout,handler);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOk = (Button) findViewById(R.id.btn_about_ok);
		mTxtAboutInfo=(TextView) findViewById(R.id.txt_about_info);
		mTxtAboutInfo.setText(getContext().getString(R.string.str_about_version).replace("{app_version}",Common.getSoftwareVersion(getContext())));
		mOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_about_ok:
			this.dismiss();
			break;
		}
	}
	
}
