/*
 * Email prompt. Submit sends message 203, carrying the trimmed email as obj, to the caller's
 * Handler and then closes the dialog. Cancel closes it and sends 204, and the back key is
 * swallowed. Only the four-argument constructor supplies the handler and layout that onCreate and
 * onClick need.
 */
package com.velrelor.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velrelor.app.faguhw.R;

@SuppressLint("NewApi")
public class InputEmailDialog extends Dialog implements android.view.View.OnClickListener{
	private TextView mTxtEmailSubmit;
	private TextView mTxtEmailCancel;
	private EditText mEditEmail;
	private Handler handler;
	private int mLayout;
	private Context mContext;
	
	public final static int UPDATE_REMIND=0;


	public InputEmailDialog(Context context) {
		super(context);
	}
	
	/**
	 * This constructor makes the dialog non-cancelable but sets no handler or layout.
	 */
	public InputEmailDialog(Context context,int theme) {
		super(context, theme);
		this.mContext=context;
		this.setCancelable(false);
	}
	
	
	public InputEmailDialog(Context context, int theme,Handler handler,int layout) {
		super(context, theme);
		this.mContext=context;
		this.handler=handler;
		this.mLayout=layout;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mLayout);
		initView() ;
	}
	
	private void initView() {
		mEditEmail = (EditText) findViewById(R.id.edt_email_submit);
		mTxtEmailSubmit = (TextView) findViewById(R.id.txt_email_submit);
		mTxtEmailCancel= (TextView) findViewById(R.id.txt_email_cancal);
		mTxtEmailSubmit.setOnClickListener(this);
		mTxtEmailCancel.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.txt_email_submit:
			//判断是否为空
			submitEmail();
			break;
		case R.id.txt_email_cancal:
			this.dismiss();
			handler.sendEmptyMessage(204);
			break;
		}
	}
	
	private void submitEmail() {
		Message msg = Message.obtain();
		
		msg.what = 203;
		// The field is read only while mEmail is null or empty; once a non-empty email is stored,
		// later submits resend it without rereading. A blank entry sends nothing and keeps the
		// dialog open.
		if (mEmail == null || mEmail.equals("")) {
			mEmail = mEditEmail.getText().toString();
		}
		mEmail = mEmail.trim();
		if (mEmail != null && !mEmail.equals("")) {
			msg.obj = mEmail;		
			handler.sendMessage(msg);
			this.dismiss();
		}
	}
	
	private String mEmail=null;

	/**
	 * 屏蔽返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips Dialog's own back-key handling, so back
		// cannot close it; other keys go to super.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}



}
