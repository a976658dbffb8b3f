/*
 * Robolectric tests for the account and feedback pages. Each test opens a page through
 * MainActivity.setOnButtonClickListen, fills fields and dialogs by setting their text, taps
 * buttons and waits for the toast the tap should produce. They also check page state, the stored
 * user id, Const.IS_NEED_PAY and what the content server recorded. click clears the toast record
 * before every tap, so assertToast can only be satisfied by a toast raised after that tap.
 */
package com.velrelor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.velrelor.stub.Host.waitFor;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velrelor.MainActivity;
import com.velrelor.app.faguhw.R;
import com.velrelor.manager.SharedPreManager;
import com.velrelor.stub.server.ContentServer;
import com.velrelor.util.Const;
import com.velrelor.util.FragmentUri;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account and feedback pages as MainActivity opens them, against the content-server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {
	/**
	 * Built fresh for each test in setUp.
	 */
	private MainActivity mActivity;

	@Before
	public void setUp() throws Exception {
		ContentServer.ensureStarted();
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opens the account page directly; setUp waits for its login button before any tap.
		mActivity.setOnButtonClickListen(FragmentUri.Account);
		waitFor(() -> page().findViewById(R.id.btn_login_account) != null);
	}

	@Test
	public void loginShowsTheUserAndLogoutEndsIt() throws Exception {
		click(page(), R.id.btn_login_account);
		// An empty form gives the empty-password toast.
		assertToast(R.string.account_psd_empty);
		login("vip@example.com", "wrong");
		assertToast(R.string.account_psd_erro);
		login("vip@example.com", "secret1");
		assertToast(R.string.account_str_login_ok);
		assertEquals(View.VISIBLE, page().findViewById(R.id.view_account).getVisibility());
		assertEquals("Vip", text(R.id.txtview_usertitle_login));
		assertEquals("120", text(R.id.txtview_bobi));
		// The expected VIP end time is built from a fixed epoch value with the pattern yyyy-MM-dd
		// HH:mm in the default time zone, after the localized label.
		String end = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(4102444800000L);
		assertEquals(mActivity.getString(R.string.account_str_vip_endtime) + end, text(R.id.txt_vip_endtime));
		// A VIP login clears the pay requirement, and logout must set it again.
		assertFalse(Const.IS_NEED_PAY);

		click(page(), R.id.btn_exit);
		assertEquals(View.VISIBLE, page().findViewById(R.id.view_login).getVisibility());
		assertEquals(mActivity.getString(R.string.account_logo), text(R.id.txtview_usertitle_login));
		// Logout stores -1 as the user id, and the server's device record is awaited to carry
		// userid -1.
		assertEquals(-1, new SharedPreManager(mActivity).getInt(SharedPreManager.USER_KEY));
		assertTrue(Const.IS_NEED_PAY);
		waitFor(() -> ContentServer.get().devices().toString().contains("\"userid\":\"-1\""));
	}

	@Test
	public void registerChangeAndFindThePassword() throws Exception {
		// nanoTime makes the address differ from one run to the next.
		String email = "new" + System.nanoTime() + "@example.com";
		// The confirm field differs, so the first submit is refused; the dialog stays open and is
		// sent again after the confirm value is fixed.
		register(email, "abc124", R.string.account_psd_notsame);
		type(dialog(), R.id.edt_psdok_sign, "abc123");
		click(dialog(), R.id.btn_sign_sign);
		assertToast(R.string.account_signin_ok);
		assertEquals(View.VISIBLE, page().findViewById(R.id.view_account).getVisibility());
		assertEquals(mActivity.getString(R.string.account_str_no_vip), text(R.id.txt_vip_endtime));

		click(page(), R.id.btn_changePwd);
		// A wrong old password is refused; only the old field is corrected before resubmitting,
		// because the new one still holds xyz789.
		type(dialog(), R.id.edt_oldpd, "wrong1");
		type(dialog(), R.id.edt_newpd, "xyz789");
		click(dialog(), R.id.btn_saveChange);
		assertToast(R.string.account_pd_erro);
		type(dialog(), R.id.edt_oldpd, "abc123");
		click(dialog(), R.id.btn_saveChange);
		assertToast(R.string.account_str_change_ok);

		click(page(), R.id.btn_exit);
		// Registering the same address again must report it as taken.
		register(email, "abc123", R.string.account_signin_has);
		ShadowDialog.getLatestDialog().dismiss();
		// The login uses the changed password.
		login(email, "xyz789");
		assertToast(R.string.account_str_login_ok);

		click(page(), R.id.btn_exit);
		click(page(), R.id.txtView_find_psw);
		// An unknown address fails; the real one gets a toast that starts with the success text,
		// and the rest of that toast becomes the password for the next login.
		type(dialog(), R.id.edt_find_email, "nobody@example.com");
		click(dialog(), R.id.btn_find_psw);
		assertToast(R.string.account_str_find_psw_fail);
		type(dialog(), R.id.edt_find_email, email);
		click(dialog(), R.id.btn_find_psw);
		String ok = mActivity.getString(R.string.account_str_find_psw_ok);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(ok));
		login(email, ShadowToast.getTextOfLatestToast().substring(ok.length()));
		assertToast(R.string.account_str_login_ok);
	}

	@Test
	public void nicknameEditShowsTheNewName() throws Exception {
		register("nick" + System.nanoTime() + "@example.com", "abc123", R.string.account_signin_ok);
		click(page(), R.id.txtview_nickname);
		type(dialog(), R.id.edt_nickname_accountedt, "Night Owl");
		click(dialog(), R.id.btn_saveedt);
		waitFor(() -> text(R.id.txtview_nickname).equals("Night Owl"));
		assertEquals("Night Owl", text(R.id.txtview_usertitle_login));
	}

	@Test
	public void facebookSignInRegistersTheUserAtTheServer() throws Exception {
		String oid = "fb" + System.nanoTime();
		// The Facebook user id and name are passed as system properties and cleared at the end.
		System.setProperty("sharesdk.facebook.userid", oid);
		System.setProperty("sharesdk.facebook.username", "Fb Reader");
		click(page(), R.id.btn_login_fb_account);
		assertToast(R.string.account_str_login_ok);
		assertEquals("Fb Reader", text(R.id.txtview_usertitle_login));
		// The server's user list must contain the new oid.
		assertTrue(ContentServer.get().users().toString().contains("\"oid\":\"" + oid + "\""));
		System.clearProperty("sharesdk.facebook.userid");
		System.clearProperty("sharesdk.facebook.username");
	}

	@Test
	public void keycodeShowsTheMessageOfEachResult() throws Exception {
		register("key" + System.nanoTime() + "@example.com", "abc123", R.string.account_signin_ok);
		// Codes and messages pair by index; VEL-1111 appears twice, so its second use gets the
		// same-code message.
		String[] codes = { "VEL-1111", "VEL-1111", "VEL-2222", "VEL-3333", "VEL-4444", "NO-CODE" };
		int[] messages = { R.string.keycode_check_ok, R.string.keycode_used_samecode, R.string.keycode_order_haven,
				R.string.keycode_check_over, R.string.keycode_ischecked, R.string.keycode_null };
		// The loop runs once more than codes has entries; that last pass stores user 99999 and
		// retries VEL-1111.
		for (int i = 0; i <= codes.length; i++) {
			if (i == codes.length) {
				// an account the server does not know: result 0
				new SharedPreManager(mActivity).saveInt(SharedPreManager.USER_KEY, 99999);
			}
			click(page(), R.id.btn_activation);
			type(dialog(), R.id.edt_keycode_input, i < codes.length ? codes[i] : "VEL-1111");
			click(dialog(), R.id.txt_ok);
			assertToast(i < codes.length ? messages[i] : R.string.keycode_check_false);
		}
	}

	@Test
	public void feedbackNeedsLoginAndTextThenIsPosted() throws Exception {
		// Without a login, the comment button asks for one.
		mActivity.setOnButtonClickListen(FragmentUri.FeedBack);
		waitFor(() -> page().findViewById(R.id.btn_comment) != null);
		click(page(), R.id.btn_comment);
		assertToast(R.string.collect_needtologin);

		mActivity.onBackPressed();
		login("reader@example.com", "secret1");
		assertToast(R.string.account_str_login_ok);
		mActivity.setOnButtonClickListen(FragmentUri.FeedBack);
		waitFor(() -> page().findViewById(R.id.btn_comment) != null);
		click(page(), R.id.btn_comment);
		assertToast(R.string.str_commentnotnull);
		// nanoTime makes the posted text unique, so finding it in the server's feedbacks matches
		// this post.
		type(page(), R.id.editText_comment, "Lovely voices " + System.nanoTime());
		String content = text(R.id.editText_comment);
		click(page(), R.id.btn_comment);
		// the tap does not wait for the server's answer
		assertNull(ShadowToast.getTextOfLatestToast());
		assertToast(R.string.str_commented);
		assertTrue(ContentServer.get().feedbacks().toString().contains(content));
	}

	private void register(String email, String again, int toast) throws Exception {
		// Opens sign-up with the password abc123 every time; again fills the confirm field, and
		// toast is the outcome awaited.
		click(page(), R.id.txtView_sign_account);
		type(dialog(), R.id.edt_email_sign, email);
		type(dialog(), R.id.edt_psd_sign, "abc123");
		type(dialog(), R.id.edt_psdok_sign, again);
		click(dialog(), R.id.btn_sign_sign);
		assertToast(toast);
	}

	/**
	 * Only fills the form and taps; callers assert the toast that follows.
	 */
	private void login(String email, String password) {
		type(page(), R.id.edit_email_account, email);
		type(page(), R.id.edit_psw_account, password);
		click(page(), R.id.btn_login_account);
	}

	private View page() {
		// The decor view lets findViewById reach every view in the activity's window.
		return mActivity.getWindow().getDecorView();
	}

	private View dialog() {
		// The latest dialog's window holds that dialog's fields.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private String text(int id) {
		// A missing view throws here, unlike the null-returning text helper of MainActivityTest.
		return ((TextView) page().findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, without key events.
	 */
	private void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	private void click(View root, int id) {
		// Clears the recorded toasts first, so a toast seen afterwards came from this tap.
		ShadowToast.reset();
		root.findViewById(id).performClick();
	}

	private void assertToast(int res) throws Exception {
		assertToast(mActivity, res);
	}

	/** Waits for this text as the latest toast (SearchFragmentTest too). */
	static void assertToast(Context context, int res) throws Exception {
		String want = context.getString(res);
		// Waits until the latest toast's text equals the string of res.
		waitFor(() -> want.equals(ShadowToast.getTextOfLatestToast()));
	}
}
