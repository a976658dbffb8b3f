/*
 * Runs the account screen, which shows a login form, an account summary or an edit form depending
 * on the stored user id. Users log in by email and password or through ShareSDK third-party
 * authorization, and the returned User's names, balance and VIP end time are shown. Loads are
 * started through LoadFragmentDataDialog, HttpManager threads or ShareSDK callbacks, and their
 * results come back as messages to the one mHandler. That handler updates the shared fields mUser,
 * mIsLogin and isEdit and switches the panels. The USER_KEY preference holds the login state: a
 * positive id means signed in and -1 means signed out.
 */
package com.velrelor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.velrelor.VelrelorApplication;
import com.velrelor.app.faguhw.R;
import com.velrelor.dialog.AccountEditDialog;
import com.velrelor.dialog.AccountEditDialog.AccountShowType;
import com.velrelor.dialog.LoadFragmentDataDialog;
import com.velrelor.entity.User;
import com.velrelor.http.API;
import com.velrelor.http.ParseResultFromHttp;
import com.velrelor.manager.ClickListenManager;
import com.velrelor.manager.ClickListenManager.OnVelrelorItemClickListen;
import com.velrelor.manager.HttpManager;
import com.velrelor.manager.PayManager;
import com.velrelor.manager.SharedPreManager;
import com.velrelor.manager.ShowManager;
import com.velrelor.media.PlayerEngine;
import com.velrelor.util.Common;
import com.velrelor.util.Const;
import com.velrelor.util.DeviceConfig;
import com.velrelor.util.FragmentUri;
import com.velrelor.util.HttpMode;
import com.velrelor.widget.InputEmailDialog;
import com.velrelor.widget.KeycodeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Implements three listener roles: button clicks, item clicks from the recharge dialog, and
 * ShareSDK platform callbacks, which are forwarded to mHandler as messages instead of touching
 * views themselves.
 */
public class AccountFragment extends Fragment implements View.OnClickListener,
		DialogInterface.OnClickListener, PlatformActionListener {

	/**
	 * Sibling panels of fragment_account; onResume, doExitAccount and the handler toggle their
	 * visibility to choose between login form, account summary and edit form.
	 */
	private View mViewLogin, mViewAccount, mViewEditAccount;
	/**
	 * Current account: taken from the arguments or replaced by the handler on LOADED_DATA and
	 * ACCOUNT_REGISTER; null until then, which the nickname click and doSaveEdit check for.
	 */
	private User mUser;
	private Button mLogin, mFbLogin, mExitAccount, mSaveEdit, mChangePw,
			mActivation, mOpenVip;

	private VelrelorApplication mIntance;
	private AlertDialog.Builder mRechargeDialog;
	private ProgressDialog mRechargeProcessDialog;
	/**
	 * mUserLogin, mUserRegist and mUserVip are found in the host activity's layout, not in this
	 * fragment's view.
	 */
	private TextView mUserLogin, mUserRegist, mUserVip, mTextViewSign,
			mTextViewFindPsw, mNickName, mAccountName, mBobi, mVipTime,
			mShitingTime;
	private ImageView mAccountHead;

	private Platform mPlatformFb;
	private ClickListenManager.OnVelrelorItemClickListen mClickListen;
	private EditText mUserEmail, mPassword;
	private SharedPreManager mPreManager;
	private AccountEditDialog mEditDialog;
	private KeycodeDialog mKeycodeDialog;
	private InputEmailDialog mInputEmailDialog;
	private ImageView mUserHeadEdit;
	private EditText mNickNameEdit;
	private TextView mUserEmailEdit;
	/**
	 * mIsLogin is true only after doLogin or doRegisterByFb start a request; the handler reads it
	 * to tell a fresh login result from a plain refresh.
	 */
	private boolean mIsLogin = false, mIsThirdLogin = false;

	private String TAG = "AccountFragment";
	private List<NameValuePair> params = null;
	/**
	 * isEdit makes onResume show the edit panel; image upload results set or clear it.
	 */
	private boolean isEdit = false, mIsPay = false;
	private String cutnameString, filename;
	private ProgressDialog proDialog;
	private ProgressDialog pDialog;
	private String message;
	/**
	 * Keycode entered in KeycodeDialog, stored by the handler and read by checkingKeycode and
	 * verifykeycode.
	 */
	public static String strKeycode;
	/**
	 * Last keycode verdict (0, 1 or 2), also saved under KEYCODE_FLAG.
	 */
	public static int flag = 0;
	private LoadFragmentDataDialog mDataDialog;
	/**
	 * Formats VIP end times to the minute; Locale.ENGLISH keeps the output independent of the
	 * device language.
	 */
	private SimpleDateFormat sdf;
	private String mStrEmail, timeString;


	/**
	 * Puts the user in the arguments bundle under "user" so it survives fragment recreation;
	 * onCreate reads the same key back. User must be Serializable for putSerializable.
	 */
	public static AccountFragment newInstance(User user) {
		AccountFragment fAccount = new AccountFragment();
		Bundle args = new Bundle();
		args.putSerializable("user", user);
		fAccount.setArguments(args);
		return fAccount;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: the user-id lookup below uses mPreManager, which initData creates.
		initData();
		// When offline, only the network dialog is shown; the arguments are not read and mUser
		// stays null.
		if (Common.checkNetWorkState(getActivity())) {
			Bundle aBundle = getArguments();
			if (aBundle != null) {
				// A failed cast leaves mUser null, so the code falls through to the stored-id
				// fetch.
				try {
					mUser = (User) aBundle.getSerializable("user");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// With no user passed in, a positive stored id means a previous login, so the profile
			// is fetched; an id of -1 or 0 loads nothing.
			if (mUser == null) {
				int uid = mPreManager.getInt(SharedPreManager.USER_KEY);
				if (uid > 0) {
					mIsPay = true;
					String userInfoUrl = VelrelorApplication.getUriUtil().getUserInfoUrl();
					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("mainkey",
							"YOUR_MAIN_KEY"));
					params.add(new BasicNameValuePair("userid", uid + ""));
					mDataDialog = new LoadFragmentDataDialog(getActivity(),
							R.string.load_loading, R.string.load_fail);
					mDataDialog.setParams(params);
					mDataDialog.initDialog(mHandler,
							LoadFragmentDataDialog.ReturnMode.User);
					mDataDialog.execute(userInfoUrl);
				}
			}
		} else {
			ShowManager.showNetDialog(getActivity());
		}
	}

	/**
	 * Builds the long-lived helpers and dialogs. It needs an attached activity, which onCreate
	 * guarantees. mHandler already exists because field initializers run before any lifecycle
	 * method.
	 */
	private void initData() {
		mIntance = VelrelorApplication.getInstance();
		mPreManager = new SharedPreManager(getActivity());
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
		// This instance is replaced by a new one each time initShowDialog runs.
		mEditDialog = new AccountEditDialog(getActivity(), getActivity(),
				R.style.VelrelorDialog, R.layout.fragment_accountedit, mHandler);
		mRechargeDialog = new AlertDialog.Builder(getActivity());
		mRechargeDialog
				.setTitle(getResources().getString(R.string.pay_choicepoint));
		// Item clicks go to this fragment's DialogInterface onClick.
		mRechargeDialog.setItems(
				VelrelorApplication.getResourceManager().getPayChoiceList(), this);
		mKeycodeDialog = new KeycodeDialog(getActivity(), R.style.VelrelorDialog,
				mHandler, R.layout.layout_dia_keycode, null);
		mInputEmailDialog = new InputEmailDialog(getActivity(),
				R.style.VelrelorDialog, mHandler, R.layout.layout_dia_email);
		// The email dialog can only be closed through its own controls.
		mInputEmailDialog.setCanceledOnTouchOutside(false);
		// ShareSDK must be initialized before getPlatform can return the platform.
		ShareSDK.initSDK(getActivity());
		mPlatformFb = ShareSDK.getPlatform(Facebook.NAME);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View aView = inflater.inflate(R.layout.fragment_account, null);
		mViewLogin = aView.findViewById(R.id.view_login);
		mViewAccount = aView.findViewById(R.id.view_account);
		mViewEditAccount = aView.findViewById(R.id.view_edit_account);
		mLogin = (Button) aView.findViewById(R.id.btn_login_account);
		mFbLogin = (Button) aView.findViewById(R.id.btn_login_fb_account);
		// findViewById on the activity, so these ids must exist in the host layout, not in
		// fragment_account.
		mUserLogin = (TextView) getActivity().findViewById(
				R.id.txtview_usertitle_login);
		mUserRegist = (TextView) getActivity().findViewById(
				R.id.txtview_usertitle_regist);
		mUserVip = (TextView) getActivity().findViewById(
				R.id.txtview_usertitle_vip);
		mUserEmail = (EditText) aView.findViewById(R.id.edit_email_account);
		mPassword = (EditText) aView.findViewById(R.id.edit_psw_account);
		mTextViewSign = (TextView) aView.findViewById(R.id.txtView_sign_account);
		mTextViewFindPsw = (TextView) aView.findViewById(R.id.txtView_find_psw);
		mNickName = (TextView) aView.findViewById(R.id.txtview_nickname);
		mAccountHead = (ImageView) aView.findViewById(R.id.img_head);
		mAccountName = (TextView) aView.findViewById(R.id.txtview_username);
		mExitAccount = (Button) aView.findViewById(R.id.btn_exit);
		mChangePw = (Button) aView.findViewById(R.id.btn_changePwd);
		mBobi = (TextView) aView.findViewById(R.id.txtview_bobi);
		mNickNameEdit = (EditText) aView.findViewById(R.id.edt_nickname_accountedt);
		mUserEmailEdit = (TextView) aView.findViewById(R.id.edt_mail_accountedt);
		mUserHeadEdit = (ImageView) aView.findViewById(R.id.edt_img_head);
		mSaveEdit = (Button) aView.findViewById(R.id.btn_saveedt);
		mActivation = (Button) aView.findViewById(R.id.btn_activation);
		mOpenVip = (Button) aView.findViewById(R.id.btn_vip);
		mShitingTime = (TextView) aView.findViewById(R.id.txt_vip_shiting_endtime);
		mVipTime = (TextView) aView.findViewById(R.id.txt_vip_endtime);
		mOpenVip.setOnClickListener(this);
		mChangePw.setOnClickListener(this);
		mExitAccount.setOnClickListener(this);
		mTextViewSign.setOnClickListener(this);
		mTextViewFindPsw.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mNickName.setOnClickListener(this);
		mAccountHead.setOnClickListener(this);
		mFbLogin.setOnClickListener(this);
		mSaveEdit.setOnClickListener(this);
		mUserHeadEdit.setOnClickListener(this);
		mActivation.setOnClickListener(this);

		return aView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnVelrelorItemClickListen or this cast throws
		// ClassCastException; the listener is used to open the VIP screen.
		mClickListen = (OnVelrelorItemClickListen) activity;
	}

	@Override
	public void onClick(View v) {
		// Cleared on every click so a later LOADED_DATA counts as a refresh, unless this click
		// starts a login that sets it again.
		mIsLogin = false;
		switch (v.getId()) {

		// Nickname editing needs a loaded user; updateView also makes this view clickable only for
		// accounts with an email.
		case R.id.txtview_nickname:
			if (mUser != null) {
				initShowDialog(AccountShowType.edit, null);
			}
			break;

		case R.id.btn_changePwd:
			initShowDialog(AccountShowType.changepd, null);
			break;

		case R.id.btn_activation:
			mKeycodeDialog.show();
			break;

		case R.id.btn_vip:
			mClickListen.setOnButtonClickListen(FragmentUri.Vip);
			break;

		case R.id.btn_exit:
			doExitAccount();
			break;

		case R.id.btn_saveedt:
			doSaveEdit();
			break;

		case R.id.btn_login_account:
			doLogin();
			break;

		case R.id.btn_login_fb_account:
			// Any existing authorization is dropped first so authorize always runs a fresh auth
			// and returns current user info.
			if (mPlatformFb.isValid()) {
				mPlatformFb.removeAccount(true);
			}
			authorize(mPlatformFb);
			break;

		case R.id.txtView_sign_account:
			initShowDialog(AccountShowType.register, null);
			break;

		case R.id.txtView_find_psw:
			initShowDialog(AccountShowType.findpd, null);
			break;

		default:
			break;
		}
	}

	protected void doLogin() {
		String email = mUserEmail.getText().toString().trim();
		String psw = mPassword.getText().toString().trim();
		if (email != null && !email.equals("") && psw != null
				&& !psw.equals("")) {
			mIsLogin = true;
			// Hides the keyboard before the loading dialog appears.
			ShowManager.hideSoftInput(getActivity(), mPassword);
			List<NameValuePair> aParams = new ArrayList<NameValuePair>();
			aParams.add(new BasicNameValuePair("mainkey", "YOUR_MAIN_KEY"));
			aParams.add(new BasicNameValuePair("email", email));
			aParams.add(new BasicNameValuePair("password", psw));
			mDataDialog = new LoadFragmentDataDialog(getActivity(),
					R.string.load_loading, R.string.account_str_login_fail);
			mDataDialog.initDialog(mHandler,
					LoadFragmentDataDialog.ReturnMode.Login);
			mDataDialog.setParams(aParams);
			mDataDialog.execute(API.URL_LOGIN);
		} else {
			ShowManager.showToast(getActivity(),
					R.string.account_psd_empty);
		}

	}

	/**
	 * Creates a fresh dialog on each call so no state carries over from the last one. It is docked
	 * at the bottom with a slide animation. When old is given, it is applied before the show type.
	 */
	private void initShowDialog(AccountShowType aType, AccountShowType old) {
		mEditDialog = new AccountEditDialog(getActivity(), getActivity(),
				R.style.VelrelorDialog, R.layout.fragment_accountedit, mHandler);
		Window aWindow = mEditDialog.getWindow();
		aWindow.setGravity(Gravity.BOTTOM);
		aWindow.setWindowAnimations(R.style.DialogAnimStyle);
		mEditDialog.setUser(mUser);
		if (old != null) {
			mEditDialog.setEditType(old);
		}
		mEditDialog.setShowType(aType, mUser);
		if (!mEditDialog.isShowing()) {
			mEditDialog.show();
		}
	}

	/**
	 * The parameter shadows the field mUser. Every caller in this class passes the field, so both
	 * refer to the same object.
	 */
	public void updateView(User mUser) {
		mIsPay = false;
		if (mUser != null) {
			if (mUser.getNickname() != null
					&& !mUser.getNickname().trim().equals("null")
					&& !mUser.getNickname().trim().equals(""))
				mUserLogin.setText(mUser.getNickname());
			else if (mUser.getEmail() != null
					&& !mUser.getEmail().trim().equals("null")
					&& !mUser.getEmail().trim().equals(""))
				mUserLogin.setText(mUser.getEmail());
			else
				mUserLogin.setText(mUser.getName());

			// Password change and nickname editing are offered only to accounts that have an
			// email.
			if (mUser.getEmail() != null
					&& !mUser.getEmail().trim().equals("null")
					&& !mUser.getEmail().trim().equals("")) {
				mChangePw.setVisibility(View.VISIBLE);
				mNickName.setClickable(true);
			} else {
				mChangePw.setVisibility(View.GONE);
				mNickName.setClickable(false);
			}

			mUserRegist.setVisibility(View.GONE);
			mUserVip.setVisibility(View.GONE);

			// The account line prefers email, then name, then nickname, using the same
			// missing-value rule.
			if (mUser.getEmail() != null
					&& !mUser.getEmail().trim().equals("null")
					&& !mUser.getEmail().trim().equals(""))
				mAccountName.setText(mUser.getEmail());
			else if (mUser.getName() != null
					&& !mUser.getName().trim().equals("null")
					&& !mUser.getName().trim().equals("")) {
				mAccountName.setText(mUser.getName());
			} else {
				mAccountName.setText(mUser.getNickname());
			}

			mNickName.setText(mUser.getNickname());
			mBobi.setText(mUser.getBalance() + "");
			// End time must be non-null and either contain "x", meaning no VIP (stored as "0"), or
			// hold decimal epoch seconds; for example "60" becomes 60000 ms before formatting. Any
			// other text throws NumberFormatException.
			if (mUser.getEndTime().contains("x")) {
				mPreManager.saveString(SharedPreManager.VIP_END_TIME, "0");
				mVipTime.setText(getString(R.string.account_str_no_vip));
			} else {
				String strTime = sdf.format(Long.parseLong(mUser.getEndTime())
						* 1000L);
				mVipTime.setText(getString(R.string.account_str_vip_endtime)
						+ strTime);
				// Reads the field rather than the parameter; the stored value is the raw seconds
				// string, not the formatted text.
				mPreManager.saveString(SharedPreManager.VIP_END_TIME, this.mUser.getEndTime());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// USER_KEY -1 selects the login panel, and any other value selects the account panel;
		// isEdit overrides both with the edit panel.
		int uid = mPreManager.getInt(SharedPreManager.USER_KEY);
		if (isEdit) {
			mViewLogin.setVisibility(View.GONE);
			mViewAccount.setVisibility(View.GONE);
			mViewEditAccount.setVisibility(View.VISIBLE);
		} else {
			mViewLogin.setVisibility(uid == -1 ? View.VISIBLE : View.GONE);
			mViewAccount.setVisibility(uid != -1 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Signs out locally. It shows the login panel, stores VIP end "0" and USER_KEY -1, sets the
	 * global payment flag, pauses playback, drops third-party authorization and resets the
	 * activity's title views.
	 */
	private void doExitAccount() {
		mViewLogin.setVisibility(View.VISIBLE);
		mViewAccount.setVisibility(View.GONE);
		mViewEditAccount.setVisibility(View.GONE);
		mPreManager.saveString(SharedPreManager.VIP_END_TIME, "0");
		mPreManager.saveInt(SharedPreManager.USER_KEY, -1);
		Const.IS_NEED_PAY = true;
		// getPlayerEngine may return null, so it is checked before use.
		if (getPlayerEngine() != null && getPlayerEngine().isPlaying()) {
			getPlayerEngine().pause();
		}
		if (mPlatformFb.isValid()) {
			mPlatformFb.removeAccount(true);
		}
		String pushClientId = mPreManager.getString(SharedPreManager.GETUI_ID);
		// Reports the device with user id -1 along with the stored push client id.
		new DeviceConfig(getActivity()).sendDeviceConfig(getActivity(), -1, pushClientId);
		mUserLogin.setText(getResources().getString(R.string.account_logo));
		mUserRegist.setVisibility(View.VISIBLE);
		mUserVip.setVisibility(View.GONE);
		mUserRegist.setClickable(true);
		mUserRegist.setEnabled(true);
		mUserRegist.setText(getResources().getString(R.string.account_sign_in));
	}

	/**
	 * Sends a nickname change on a background thread; the result is posted to mHandler so toasts
	 * and follow-up work run on the handler's thread.
	 */
	private void doSaveEdit() {
		if (mUser != null) {
			int iUserId = mUser.getId();
			String nickName = mNickNameEdit.getText().toString().trim();
			if (nickName.equals("")) {
				ShowManager.showToast(getActivity(),
						R.string.account_str_empty);
				return;
			} else {
				params = new ArrayList<NameValuePair>();
				if (nickName == null || nickName.equals("")) {
					nickName = mUser.getNickname();
				}
				params.add(new BasicNameValuePair("mainkey",
						"YOUR_MAIN_KEY"));
				params.add(new BasicNameValuePair("nickname", nickName));
				params.add(new BasicNameValuePair("userid", iUserId + ""));
				// A final local copy is needed because the inner class captures it and the shared
				// params field can be reassigned by later requests.
				final List<NameValuePair> aParams = params;
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String result = new HttpManager().getParseResult(HttpMode.POST,
								API.URL_CHANGEUSER, aParams);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Only a JSON body whose "result" is 1 counts as success.
								// {"result":1} shows account_str_change_ok and sends ACCOUNT_EDIT
								// to reload the profile; {"result":0} or a parse error shows
								// net_err.
								int nResult = R.string.net_err;
								if (result == null) {
									ShowManager.showToast(getActivity(),
											R.string.net_err);
									return;
								}
								if (result.contains("result")) {
									try {
										JSONObject obj = new JSONObject(result);
										int code = obj.getInt("result");
										if (code == 1) {
											nResult = R.string.account_str_change_ok;
											mHandler.sendEmptyMessage(Const.ACCOUNT_EDIT);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								ShowManager.showToast(getActivity(), nResult);
							}
						});
					}
				}).start();
			}
		}
	}

	/**
	 * Reloads the profile for the stored id; message 108 calls this. An id of 0 or -1 skips the
	 * request.
	 */
	protected void UpdateUserInfo() {
		int iUserId = mPreManager.getInt(SharedPreManager.USER_KEY);
		if (iUserId > 0) {
			String userInfoUrl = VelrelorApplication.getUriUtil().getUserInfoUrl();
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mainkey", "YOUR_MAIN_KEY"));
			params.add(new BasicNameValuePair("userid", iUserId + ""));
			mDataDialog = new LoadFragmentDataDialog(getActivity(),
					R.string.load_loading, R.string.load_fail);
			mDataDialog.setParams(params);
			mDataDialog.initDialog(mHandler,
					LoadFragmentDataDialog.ReturnMode.User);
			mDataDialog.execute(userInfoUrl);
			mDataDialog.dismiss();
		}
	}

	/**
	 * Selections from the recharge item list arrive here and are ignored.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	/**
	 * Shows a spinner, verifies the keycode with a blocking call, then saves and toasts the
	 * verdict. Codes 0, 6, 7 and 8 give flag 0; code 1 gives flag 1 and saves the keycode; codes 2
	 * and 5 give flag 2. Any other code leaves the flag, preferences and spinner unchanged.
	 */
	private void checkingKeycode() {
		pDialog = new ProgressDialog(getActivity());
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setTitle(R.string.keycode_checking);
		message = getResources().getString(R.string.keycode_wait);
		pDialog.setMessage(message);
		pDialog.setIndeterminate(true);
		pDialog.show();
		// Returns 0 with no request when no user is signed in, which shows keycode_check_false.
		int iverify = verifykeycode(strKeycode);
		switch (iverify) {
		case 0:
			flag = 0;
			mPreManager.saveInt(SharedPreManager.KEYCODE_FLAG, flag);
			pDialog.dismiss();
			mActivation.setVisibility(View.VISIBLE);
			ShowManager.showToast(mIntance, R.string.keycode_check_false);
			break;
		case 1:
			flag = 1;
			mPreManager.saveInt(SharedPreManager.KEYCODE_FLAG, flag);
			pDialog.dismiss();
			mActivation.setVisibility(View.VISIBLE);
			// Only a successful check stores the keycode string.
			mPreManager.saveString(SharedPreManager.KEYCODE_STR, strKeycode);
			ShowManager.showToast(mIntance, R.string.keycode_check_ok);
			break;
		case 2:
			flag = 2;
			mPreManager.saveInt(SharedPreManager.KEYCODE_FLAG, flag);
			pDialog.dismiss();
			mActivation.setVisibility(View.VISIBLE);
			ShowManager.showToast(mIntance,
					R.string.keycode_order_haven);
			break;
		case 5:
			flag = 2;
			mPreManager.saveInt(SharedPreManager.KEYCODE_FLAG, flag);
			pDialog.dismiss();
			mActivation.setVisibility(View.VISIBLE);
			ShowManager.showToast(mIntance, R.string.keycode_check_over);
			break;
		case 6:
			flag = 0;
			mPreManager.saveInt(SharedPreManager.KEYCODE_FLAG, flag);
			pDialog.dismiss();
			mActivation.setVisibility(View.VISIBLE);
			ShowManager.showToast(mIntance, R.string.keycode_null);
			break;
		case 7:
			flag = 0;
			mPreManager.saveInt(SharedPreManager.KEYCODE_FLAG, flag);
			pDialog.dismiss();
			mActivation.setVisibility(View.VISIBLE);
			ShowManager.showToast(mIntance, R.string.keycode_used_samecode);
			break;
		case 8:
			flag = 0;
			mPreManager.saveInt(SharedPreManager.KEYCODE_FLAG, flag);
			mActivation.setVisibility(View.VISIBLE);
			pDialog.dismiss();
			ShowManager.showToast(mIntance, R.string.keycode_ischecked);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the static strKeycode rather than the argument; the only caller passes strKeycode, so
	 * they match. The request blocks the calling thread, and the method returns 0 when the stored
	 * user id is not positive.
	 */
	public int verifykeycode(String keycode) {
		int result = 0;
		int iUserId = mPreManager.getInt(SharedPreManager.USER_KEY);
		if (iUserId > 0) {
			List<NameValuePair> params;
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mainkey", "YOUR_MAIN_KEY"));
			params.add(new BasicNameValuePair("userid", iUserId + ""));
			params.add(new BasicNameValuePair("keycode", strKeycode));
			result = ParseResultFromHttp.getKeycodeVerifyResult(null, params,
					getActivity());
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * May return null; the caller in doExitAccount checks for that.
	 */
	private PlayerEngine getPlayerEngine() {
		return VelrelorApplication.getInstance().getPlayerEngineInterface();
	}

	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the fragment.
	 * Dialogs, network helpers and ShareSDK callbacks all report here by message code.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 204:
				// Message 204 runs the same sign-out as the exit button.
				doExitAccount();
				break;
			case 108:
				// Message 108 sets mIsPay and reloads the profile.
				mIsPay = true;
				UpdateUserInfo();
				break;
			case Const.LOADED_DATA:
				// msg.obj replaces mUser even when null; the flags are reset only for a non-null
				// user.
				mUser = (User) msg.obj;
				if (mUser != null) {
					if (mIsLogin) {

						// Login rules: return code 0 means wrong credentials, a positive id means
						// success, and anything else is a generic login failure.
						if (mUser.getReturnCode() == 0) {
							ShowManager.showToast(mIntance,
									R.string.account_psd_erro);
						} else if (mUser.getId() > 0) {
							updateView(mUser);
							// Blocking pay-status request, made before the login is persisted.
							setUserPayStatus(mUser);
							if (mIsLogin)
								ShowManager.showToast(mIntance,
										R.string.account_str_login_ok);
							// Once saved, onResume and the later checks treat the user as signed
							// in; USER_NAME stores the email, or the name when there is no email.
							mPreManager.saveInt(
									SharedPreManager.USER_KEY, mUser.getId());
							if (mUser.getEmail() != null && !mUser.getEmail().trim().equals("null") && !mUser.getEmail().trim().equals("")) {
								mPreManager.saveString("USER_NAME", mUser.getEmail());
							} else {
								mPreManager.saveString("USER_NAME", mUser.getName());
							}
							String pushClientId = mPreManager
									.getString(SharedPreManager.GETUI_ID);
							new DeviceConfig(getActivity()).sendDeviceConfig(
									getActivity(), mUser.getId(), pushClientId);
							// Reads back the id saved above, which is positive here, so the
							// account panel is shown.
							if (mPreManager.getInt(SharedPreManager.USER_KEY) > 0) {
								mViewLogin.setVisibility(View.GONE);
								mViewEditAccount.setVisibility(View.GONE);
								mViewAccount.setVisibility(View.VISIBLE);
							}

						} else {
							ShowManager.showToast(mIntance,
									R.string.account_str_login_fail);
						}
					} else {
						// On a refresh, views update only if a user is still signed in, so a reply
						// arriving after sign-out does not reopen the account panel.
						if (mPreManager.getInt(SharedPreManager.USER_KEY) > 0) {
							mViewLogin.setVisibility(View.GONE);
							mViewEditAccount.setVisibility(View.GONE);
							mViewAccount.setVisibility(View.VISIBLE);
							updateView(mUser);
						}
					}
					mIsPay = false;
					mIsLogin = false;
				}
				break;
			case Const.ACCOUNT_REGISTER:
				// Registration result: pay status is set first, and the panels update only if a
				// positive user id is already stored.
				mUser = (User) msg.obj;
				setUserPayStatus(mUser);
				if (mPreManager.getInt(SharedPreManager.USER_KEY) > 0) {
					mViewLogin.setVisibility(View.GONE);
					mViewEditAccount.setVisibility(View.GONE);
					mViewAccount.setVisibility(View.VISIBLE);
					updateView(mUser);
				}
				break;
			// After an edit, reloads the profile for mUser's id; mUser must be non-null here.
			// mIsLogin is cleared so the reply counts as a refresh.
			case Const.ACCOUNT_EDIT:
				mIsLogin = false;
				isEdit = false;
				String userInfoUrl = VelrelorApplication.getUriUtil().getUserInfoUrl();
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("mainkey",
						"YOUR_MAIN_KEY"));
				params.add(new BasicNameValuePair("userid", mUser.getId() + ""));
				mDataDialog = new LoadFragmentDataDialog(getActivity(),
						R.string.load_loading, R.string.load_fail);
				mDataDialog.setParams(params);
				mDataDialog.initDialog(mHandler,
						LoadFragmentDataDialog.ReturnMode.User);
				mDataDialog.execute(userInfoUrl);
				break;
			case 203:
				// Message 203 stores the email, then runs the same keycode check.
				mStrEmail = (String) msg.obj;
				if (mStrEmail.trim() != null) {
					checkingKeycode();
				}
				break;
			case 202:
				// Message 202 stores the entered keycode in the static field before it is
				// verified.
				strKeycode = (String) msg.obj;
				if (strKeycode.trim() != null) {
					checkingKeycode();
				}
				break;
			case Const.MSG_AUTH_CANCEL:
				ShowManager.showToast(getActivity(),
						R.string.auth_cancel);
				break;
			case Const.MSG_AUTH_ERROR:
				ShowManager.showToast(getActivity(),
						R.string.auth_error);
				break;
			case Const.MSG_AUTH_COMPLETE:
				ShowManager.showToast(getActivity(),
						R.string.auth_complete);
				// objs[0] is the platform name set in onComplete; the platform's stored user id
				// and name drive the third-party login.
				Object[] objs = (Object[]) msg.obj;
				String platformName = (String) objs[0];
				Platform platform = ShareSDK.getPlatform(platformName);
				doRegisterByFb(platform.getDb().getUserId(), platform.getDb()
						.getUserName());
				break;
			case Const.POST_IMG_SUCCESS:
				isEdit = false;
				if (proDialog != null) {
					proDialog.dismiss();
				}
				break;
			case Const.POST_IMG_FAILE:
				// A failed upload keeps isEdit set so onResume reopens the edit panel.
				isEdit = true;
				if (proDialog != null) {
					proDialog.dismiss();
				}
				break;
			case 109:
				// Message 109 dismisses the recharge progress dialog if one exists.
				if (mRechargeProcessDialog != null) {
					mRechargeProcessDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCancel(Platform platform, int action) {
		// Only the user-info action started by authorize is reported; other actions are ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			mHandler.sendEmptyMessage(Const.MSG_AUTH_CANCEL);
		}

	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = Const.MSG_AUTH_COMPLETE;
			// Packs the platform name and response map so the handler can look the platform up
			// again.
			msg.obj = new Object[] { platform.getName(), res };
			mHandler.sendMessage(msg);

		}

	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			mHandler.sendEmptyMessage(Const.MSG_AUTH_ERROR);
		}
		// The stack trace is printed for every action, not just user info.
		t.printStackTrace();
	}

	private void authorize(Platform platform) {
		// The listener must be set before showUser, which starts authorization when needed and
		// reports back with ACTION_USER_INFOR.
		platform.setPlatformActionListener(this);
		platform.SSOSetting(true);
		platform.showUser(null);
	}

	/**
	 * Logs in with the third-party id, name and device id; mIsLogin is set so the handler applies
	 * the login rules to the returned User.
	 */
	private void doRegisterByFb(String id, String name) {
		mIsLogin = true;
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mainkey", "YOUR_MAIN_KEY"));
		params.add(new BasicNameValuePair("other", "fb"));
		params.add(new BasicNameValuePair("oid", id));
		params.add(new BasicNameValuePair("oname", name));
		params.add(new BasicNameValuePair("deviceid", DeviceConfig.IdInfor
				.getDeviceId(getActivity())));
		mDataDialog = new LoadFragmentDataDialog(getActivity(),
				R.string.load_loading, R.string.load_fail);
		mDataDialog.setParams(params);
		mDataDialog.initDialog(mHandler,
				LoadFragmentDataDialog.ReturnMode.User);
		mDataDialog.execute(API.URL_LOGIN_THIRD);
		mDataDialog.dismiss();
	}

	/**
	 * Blocking POST of the user id to the version-pay endpoint. If PayManager verifies the reply,
	 * the global Const.IS_NEED_PAY becomes false, otherwise true. user must be non-null.
	 */
	private void setUserPayStatus(User user) {
		params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("uid", user.getId() + ""));
		params.add(new BasicNameValuePair("mainkey", "YOUR_MAIN_KEY"));
		String payVersionResult = new HttpManager().getParseResult(
				HttpMode.POST, API.VERSION_PAY_POST, params);
		boolean isVersionPaid = PayManager.isReturnVerify(payVersionResult);
		if (isVersionPaid) {
			Const.IS_NEED_PAY = false;
		} else {
			Const.IS_NEED_PAY = true;
		}
	}
}
