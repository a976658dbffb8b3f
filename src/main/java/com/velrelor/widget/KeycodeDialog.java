/*
 * One dialog that shows whichever of five layouts the five-argument constructor was given, binding
 * that layout's two buttons to a shared onClick. Each button either dismisses, posts 201 or -100
 * to the caller's Handler, or runs checkingKeycode. checkingKeycode posts 202 carrying the trimmed
 * key, taken from the constructor or else from the entry field. The check-note layout's retry
 * button switches the dialog to the key-entry layout in place. The other constructors leave
 * handler null and layout 0, so they do not suit onCreate or the posting buttons.
 */
package com.velrelor.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velrelor.app.faguhw.R;

public class KeycodeDialog extends Dialog implements View.OnClickListener{
	private Handler handler;
	private int layout;
	private Context context;
	/**
	 * When non-null, checkingKeycode sends this key and ignores the input field.
	 */
	private String mKey=null;
	private EditText edt_keycode_input;
	private TextView txt_keycode_ok;
	private TextView txt_keycode_cancal;
	/**
	 * When true, checkingKeycode empties the input field before reading it.
	 */
	private boolean isClear=false;
    
    public KeycodeDialog(Context context) {  
        super(context);  
        this.context=context;
    }  
  
    public KeycodeDialog(Context context, int theme) {  
        super(context, theme);  
        this.context=context;
    }  
    
    public KeycodeDialog(Context context,int theme,Handler  handler,int layout,String keycode){
    	super(context, theme);  
        this.context=context;
        this.handler=handler;
        this.layout=layout;
        this.mKey=keycode;
    }
  
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(layout);
        // A layout outside these five is shown with no listeners attached.
        switch(layout){
        case R.layout.layout_dia_keycode:
        	initView_keycode();
        	break;
        case R.layout.layout_dia_needkey:
        	initView_needkey();
        	break;
        case R.layout.layout_dia_needlogin:
        	initView_needlogin();
        	break;
        case R.layout.layout_dia_closewind:
        	initView_closewind();
        	break;
        case R.layout.layout_dia_checknote:
        	initView_checknote();
        	break;
        }
        
    }  
    
    /**
     * 初始化view
     */
    private void initView_needkey() {
		TextView txt_key_ok=(TextView) findViewById(R.id.txt_key_ok);
		TextView txt_key_cancal=(TextView) findViewById(R.id.txt_key_cancal);
    	txt_key_ok.setOnClickListener(this);
    	txt_key_cancal.setOnClickListener(this);
    }
    
    /**
     * 初始化view初始化登陆
     */
    private void initView_needlogin() {
    	TextView txt_login_ok=(TextView) findViewById(R.id.txt_login_ok);
    	TextView txt_login_cancal=(TextView) findViewById(R.id.txt_login_cancal);
    	txt_login_ok.setOnClickListener(this);
    	txt_login_cancal.setOnClickListener(this);
    }
    
       
    /**
     * 初始化view窗口初始化
     */
    private void initView_closewind() {
		TextView txt_closewind_ok=(TextView) findViewById(R.id.txt_closewind_ok);
		TextView txt_closewind_cancal=(TextView) findViewById(R.id.txt_closewind_cancal);
		txt_closewind_ok.setOnClickListener(this);
		txt_closewind_cancal.setOnClickListener(this);
    }
    
    /**
     * 初始化view检查密钥窗口
     */
    private void initView_checknote() {
		TextView txt_closewind_ok=(TextView) findViewById(R.id.txt_check_ok);
		TextView txt_closewind_cancal=(TextView) findViewById(R.id.txt_input_again);
		txt_closewind_ok.setOnClickListener(this);
		txt_closewind_cancal.setOnClickListener(this);
    }
    
    /**
     * 输入密钥
     */
    private void initView_keycode() {
		edt_keycode_input=(EditText) findViewById(R.id.edt_keycode_input);
    	txt_keycode_ok=(TextView) findViewById(R.id.txt_ok);
    	txt_keycode_cancal=(TextView) findViewById(R.id.txt_cancal);
    	txt_keycode_ok.setOnClickListener(this);
    	txt_keycode_cancal.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
    	switch(v.getId()){
    	// The entry dialog stays open on an empty key, since checkingKeycode dismisses only after
    	// sending.
    	case R.id.txt_ok:
    		//判断这个密钥
    		checkingKeycode(mKey);
    		break;
    	case R.id.txt_cancal:
    		this.dismiss();
    		break;
    	case R.id.txt_closewind_ok:
    		this.dismiss();
    		handler.sendEmptyMessage(201);
    		break;
    	case R.id.txt_closewind_cancal:
    		this.dismiss();
    		handler.sendEmptyMessage(-100);
    		break;
    	case R.id.txt_check_ok:
    		// Dismissing before the check means an empty key closes this dialog with nothing sent.
    		this.dismiss();
    		checkingKeycode(mKey);
    		break;
    	case R.id.txt_input_again:
    		// Swaps this same dialog to the key-entry layout and binds its field and buttons, so
    		// txt_ok and edt_keycode_input work from here on.
    		setContentView(R.layout.layout_dia_keycode);
    		initView_keycode();
    		break;
    	case R.id.txt_key_ok:
    		this.dismiss();
    		handler.sendEmptyMessage(201);
    		break;
    	case R.id.txt_key_cancal:
    		this.dismiss();
    		break;
    	case R.id.txt_login_ok:
    		this.dismiss();
    		handler.sendEmptyMessage(201);
    		break;
    	case R.id.txt_login_cancal:
    		this.dismiss();
    		break;
    	}
    }
    
    /**
     * 检验密钥
     */
    private void checkingKeycode(String strKeycode){
		//关闭窗体
		Message msg = Message.obtain();
		// With isClear true and no mKey, the field is blanked and then read as empty, so nothing
		// is sent.
		if (isClear) {
			edt_keycode_input.setText("");
		}
		msg.what = 202;
		// A key " AB12 " is sent trimmed as "AB12" in message 202; a blank result sends nothing
		// and leaves the dialog showing.
		if (strKeycode == null) {
			strKeycode = edt_keycode_input.getText().toString();
		}
		strKeycode = strKeycode.trim();
		if (strKeycode != null && !strKeycode.equals("")) {
			msg.obj = strKeycode;
			handler.sendMessage(msg);
			this.dismiss();
		}
	}
    
    public void clearText(boolean isflag){
	}
  
}
