/*
 * Drives one dialog whose layout holds four sections, one per AccountShowType; showType shows the
 * section matching mShowType and fills its fields from mUser. Each save button validates trimmed
 * input on the UI thread, then request or PostImageThread does the network work on another thread
 * and posts the outcome to mResultHandler. mResultHandler turns each outcome into a toast and, on
 * success, dismisses and notifies the handler given to the constructor. setShowType can be called
 * before show, because the sections are touched only once onCreate has found mTitle.
 */
package com.velrelor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.velrelor.VelrelorApplication;
import com.velrelor.app.faguhw.R;
import com.velrelor.entity.User;
import com.velrelor.http.API;
import com.velrelor.http.ParseResultFromHttp;
import com.velrelor.manager.HttpManager;
import com.velrelor.manager.PayManager;
import com.velrelor.manager.SharedPreManager;
import com.velrelor.manager.ShowManager;
import com.velrelor.util.Const;
import com.velrelor.util.HttpMode;
import com.velrelor.util.PostImageThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The account page's bottom sheet: register, change the password, edit the nickname, or find a
 * lost password. It reports to the page's handler: 70 with the registered User (USER_KEY saved
 * first), 71 after a password change, 170 then 71 after a saved nickname, 171 when that failed.
 */
public class AccountEditDialog extends Dialog implements View.OnClickListener {

	public enum AccountShowType {
		edit, changepd, register, findpd
	}

	/**
	 * Used for toasts, strings and preferences; the Dialog itself is built on the first
	 * constructor argument.
	 */
	private Activity mActivity;
	private Handler mHandler;
	private int mLayout;
	private User mUser;
	/**
	 * mEditType is the section back returns to; null means back dismisses.
	 */
	private AccountShowType mShowType, mEditType;
	private TextView mTitle;
	/**
	 * Kept from doFindPsw until the answer arrives, so the success toast can show it.
	 */
	private String mNewPsw;

	public AccountEditDialog(Activity context, Activity activity, int theme,
			int layout, Handler handler) {
		super(context, theme);
		mActivity = activity;
		mLayout = layout;
		mHandler = handler;
	}

	public void setUser(User user) {
		mUser = user;
	}

	/**
	 * The section the back button returns to.
	 */
	public void setEditType(AccountShowType type) {
		mEditType = type;
	}

	public void setShowType(AccountShowType type, User user) {
		mShowType = type;
		mUser = user;
		// mTitle is null until onCreate, which calls showType itself, so an early call only stores
		// the values.
		if (mTitle != null) {
			showType();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mLayout);
		mTitle = (TextView) findViewById(R.id.txtView_title_accountedit);
		// Every id here must exist in mLayout, because each gets this dialog as its click
		// listener.
		int[] buttons = { R.id.btn_back_edit, R.id.btn_sign_sign, R.id.btn_find_psw,
				R.id.btn_saveChange, R.id.btn_resetChange, R.id.btn_saveedt };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		showType();
	}

	/**
	 * Needs mShowType set before the dialog is shown.
	 */
	private void showType() {
		// in the order of AccountShowType
		int[] views = { R.id.view_edit_accountedit, R.id.view_changepd_accountedit,
				R.id.view_register_accountedit, R.id.view_edit_find_psw };
		int[] titles = { R.string.account_edit_user, R.string.account_str_change,
				R.string.account_sign_user, R.string.account_str_find_psw };
		// Shows only the section whose index equals mShowType's ordinal and takes that index's
		// title; e.g. changepd (ordinal 1) shows the password view with account_str_change.
		for (int i = 0; i < views.length; i++) {
			boolean shown = mShowType.ordinal() == i;
			findViewById(views[i]).setVisibility(shown ? View.VISIBLE : View.GONE);
			if (shown) {
				mTitle.setText(titles[i]);
			}
		}
		// Both the username label and the mail field show the email.
		if (mUser != null) {
			text(R.id.txtview_username_changepd).setText(mUser.getEmail());
			text(R.id.edt_nickname_accountedt).setText(mUser.getNickname());
			text(R.id.edt_mail_accountedt).setText(mUser.getEmail());
		}
	}

	private TextView text(int id) {
		return (TextView) findViewById(id);
	}

	private String input(int id) {
		return text(id).getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_edit:
			// Back returns to mEditType once and clears it, so the next back dismisses.
			if (mEditType != null) {
				setShowType(mEditType, mUser);
				mEditType = null;
			} else {
				dismiss();
			}
			break;
		case R.id.btn_sign_sign:
			doRegister();
			break;
		case R.id.btn_find_psw:
			doFindPsw();
			break;
		case R.id.btn_saveChange:
			doChangePsw();
			break;
		case R.id.btn_resetChange:
			text(R.id.edt_oldpd).setText("");
			text(R.id.edt_newpd).setText("");
			break;
		case R.id.btn_saveedt:
			// The nickname is trimmed, so spaces alone count as empty.
			if (input(R.id.edt_nickname_accountedt).equals("")) {
				ShowManager.showToast(mActivity, R.string.account_str_empty);
			} else {
				// no new head picture is chosen here, so img goes empty
				new Thread(new PostImageThread(mUser.getId(),
						input(R.id.edt_nickname_accountedt), "", mResultHandler)).start();
			}
			break;
		default:
			break;
		}
	}

	private void doRegister() {
		String email = input(R.id.edt_email_sign);
		String psw = input(R.id.edt_psd_sign);
		// Both fields are trimmed and required, and the confirmation must equal the password after
		// trimming.
		if (email.equals("") || psw.equals("")) {
			ShowManager.showToast(mActivity, R.string.account_psd_empty);
		} else if (!psw.equals(input(R.id.edt_psdok_sign))) {
			ShowManager.showToast(mActivity, R.string.account_psd_notsame);
		} else {
			List<NameValuePair> params = newParams();
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("password", psw));
			request(Const.ACCOUNT_REGISTER,
					VelrelorApplication.getUriUtil().getRegisterUrl(), params);
		}
	}

	/**
	 * The server sets a new random password, which the success message shows.
	 */
	private void doFindPsw() {
		String email = input(R.id.edt_find_email);
		if (email.equals("")) {
			ShowManager.showToast(mActivity, R.string.account_str_find_psd_empty);
		} else {
			// 100000 plus a value from 0 to 899999 gives 100000 to 999999, always six digits; e.g.
			// nextInt returning 23456 gives 123456.
			mNewPsw = String.valueOf(100000 + new Random().nextInt(900000));
			// Email and new password go in the URL; only the base pair is posted.
			request(Const.LOADED_FIND_PSW, VelrelorApplication.getUriUtil()
					.getFindPswUrl(email, mNewPsw), newParams());
		}
	}

	private void doChangePsw() {
		String oldPsw = input(R.id.edt_oldpd);
		String newPsw = input(R.id.edt_newpd);
		if (oldPsw.equals("") || newPsw.equals("")) {
			ShowManager.showToast(mActivity, R.string.account_pd_empty);
		} else if (oldPsw.equals(newPsw)) {
			ShowManager.showToast(mActivity, R.string.account_psd_same);
		} else {
			List<NameValuePair> params = newParams();
			params.add(new BasicNameValuePair("userid", mUser.getId() + ""));
			params.add(new BasicNameValuePair("oldpassword", oldPsw));
			params.add(new BasicNameValuePair("password", newPsw));
			// The answer comes back as the raw response string, checked in mResultHandler with
			// PayManager.isPayVerify.
			request(Const.LOADED_DATA, API.URL_CHANGEUSER, params);
		}
	}

	private List<NameValuePair> newParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Every request form starts with this mainkey pair.
		params.add(new BasicNameValuePair("mainkey", "YOUR_MAIN_KEY"));
		return params;
	}

	/**
	 * Runs the request off the UI thread; mResultHandler gets what with the answer.
	 */
	private void request(final int what, final String url,
			final List<NameValuePair> params) {
		new Thread() {
			@Override
			public void run() {
				Object result;
				// The message code picks the parser: register and find-password parse a User,
				// anything else keeps the raw POST result.
				if (what == Const.ACCOUNT_REGISTER) {
					result = ParseResultFromHttp.getRegisters(url, params);
				} else if (what == Const.LOADED_FIND_PSW) {
					result = ParseResultFromHttp.getUsers(url, params);
				} else {
					result = new HttpManager().getParseResult(HttpMode.POST, url, params);
				}
				// The message is queued on mResultHandler, so the result is handled on that
				// handler's thread, not on this worker.
				mResultHandler.obtainMessage(what, result).sendToTarget();
			}
		}.start();
	}

	/**
	 * One switch serves both request and PostImageThread, which report by message code.
	 */
	private Handler mResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			User user;
			switch (msg.what) {
			case Const.ACCOUNT_REGISTER:
				user = (User) msg.obj;
				// An id above 0 means success; the id is saved under USER_KEY before the page's
				// handler receives the User.
				if (user != null && user.getId() > 0) {
					new SharedPreManager(mActivity).saveInt(SharedPreManager.USER_KEY,
							user.getId());
					ShowManager.showToast(mActivity, R.string.account_signin_ok);
					dismiss();
					mHandler.obtainMessage(Const.ACCOUNT_REGISTER, user).sendToTarget();
				} else if (user != null && user.getReturnCode() == 2) {
					// Return code 2 gets its own message, apart from other failures.
					ShowManager.showToast(mActivity, R.string.account_signin_has);
				} else {
					ShowManager.showToast(mActivity, R.string.account_signin_fail);
				}
				break;
			case Const.LOADED_FIND_PSW:
				user = (User) msg.obj;
				// Success shows mNewPsw, the password sent in the request URL.
				if (user != null && user.getId() > 0) {
					ShowManager.showToast(mActivity, mActivity.getString(
							R.string.account_str_find_psw_ok) + mNewPsw);
					dismiss();
				} else {
					ShowManager.showToast(mActivity, R.string.account_str_find_psw_fail);
				}
				break;
			case Const.LOADED_DATA:
				// null means no answer at all; any other string is checked for success.
				if (msg.obj == null) {
					ShowManager.showToast(mActivity, R.string.net_err);
				} else if (PayManager.isPayVerify((String) msg.obj)) {
					ShowManager.showToast(mActivity, R.string.account_str_change_ok);
					dismiss();
					mHandler.sendEmptyMessage(Const.ACCOUNT_EDIT);
				} else {
					ShowManager.showToast(mActivity, R.string.account_pd_erro);
				}
				break;
			case Const.ACCOUNT_EDIT:
				// PostImageThread: the nickname was saved
				dismiss();
				// The order is fixed: the success code is queued before ACCOUNT_EDIT.
				mHandler.sendEmptyMessage(Const.POST_IMG_SUCCESS);
				mHandler.sendEmptyMessage(Const.ACCOUNT_EDIT);
				break;
			default:
				// PostImageThread: an HTTP status or 171
				ShowManager.showToast(mActivity, R.string.net_err);
				// Any unlisted code lands here, so a new request code needs its own case.
				mHandler.sendEmptyMessage(Const.POST_IMG_FAILE);
				break;
			}
		}
	};
}
