package com.velrelor.pay.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.velrelor.manager.PayManagerTest.post;
import static com.velrelor.stub.Host.idle;
import static com.velrelor.stub.Host.waitFor;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrelor.VelrelorApplication;
import com.velrelor.app.faguhw.R;
import com.velrelor.entity.Book;
import com.velrelor.fragment.PaidFragment;
import com.velrelor.fragment.VipFragment;
import com.velrelor.http.API;
import com.velrelor.manager.PayManager;
import com.velrelor.manager.SharedPreManager;
import com.velrelor.service.PlayerService;
import com.velrelor.stub.server.ContentServer;
import com.velrelor.util.Const;
import com.velrelor.widget.CateNotepayDialog;
import com.velrelor.widget.CustomDialog;
import com.velrelor.widget.DownNotepayDialog;
import com.velrelor.widget.NotepayDialog;
import com.velrelor.widget.PlayNotepayDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Paid books, VIP and buy records against the content-server replacement (user 1 has bought
 * nothing, user 2 is VIP and owns book 7). The billing stand-in answers unpaid unless a test sets
 * IabHelper.mTestPurchase.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	private FragmentActivity mActivity;
	private SharedPreManager mPre;
	private List<Integer> mGot = new ArrayList<Integer>();

	/** What MainActivity does with the need-pay dialogs' messages. */
	private Handler mPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mGot.add(msg.what);
			if (msg.what == Const.TOPAY_BY_BOOK) {
				Googlebilling.pauseInGoogle("velrelor021", mPre.getInt(SharedPreManager.USER_KEY), 3, 1, 3, this);
			} else if (msg.what == Const.TOPAY_BY_CATEGORY) {
				Googlebilling.pauseInGoogle("velrelor024", mPre.getInt(SharedPreManager.USER_KEY), 1, 1, 2, this);
			}
		}
	};

	@Before
	public void setUp() {
		ContentServer.ensureStarted();
		Const.IS_NEED_PAY = true;
		mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		mPre = new SharedPreManager(mActivity);
		new Googlebilling(mActivity, mActivity);
		Googlebilling.initPay();
		idle();
	}

	@After
	public void tearDown() {
		IabHelper.mTestPurchase = null;
		Const.IS_NEED_PAY = true;
	}

	@Test
	public void eachNeedPayDialogSendsItsPayMessageAndBillingAnswersUnpaid() {
		mPre.saveInt(SharedPreManager.USER_KEY, 1);
		click(new CateNotepayDialog(mActivity, R.style.VelrelorDialog, R.layout.layout_dia_needpay_cate, mPayHandler), R.id.btn_ok_pay_cate);
		assertEquals(2, mPre.getInt(SharedPreManager.PAUSE_BUY_TYPE));
		assertEquals("Payment cancelled", ShadowToast.getTextOfLatestToast());
		click(new NotepayDialog(mActivity, R.style.VelrelorDialog, R.layout.layout_dia_needpay, mPayHandler), R.id.btn_ok_pay);
		click(new DownNotepayDialog(mActivity, R.style.VelrelorDialog, R.layout.layout_dia_down_needpay, mPayHandler), R.id.btn_down_ok_pay);
		click(new PlayNotepayDialog(mActivity, R.style.VelrelorDialog, R.layout.layout_dia_play_needpay, mPayHandler), R.id.btn_play_ok_pay);
		assertEquals(Arrays.asList(Const.TOPAY_BY_CATEGORY, Const.TOPAY_BY_BOOK, Const.TOPAY_BY_BOOK, Const.TOPAY_BY_BOOK), mGot);
		assertFalse(app().checkIsNeedToPay(book(3, 1, 399)));
	}

	@Test
	public void vipPurchaseIsAnsweredUnpaid() throws Exception {
		mPre.saveInt(SharedPreManager.USER_KEY, 1);
		View page = show(new VipFragment());
		GridView grid = (GridView) page.findViewById(R.id.vip_chose_gview);
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(null, 3, 3);
		assertEquals("999 TWD", ((TextView) page.findViewById(R.id.open_vip_price)).getText().toString());
		page.findViewById(R.id.btn_open_vip).performClick();
		idle();
		assertEquals("Payment cancelled", ShadowToast.getTextOfLatestToast());
		assertEquals("velrelor024", mPre.getString(SharedPreManager.PAUSE_SKU_STR));
		assertEquals(4, mPre.getInt(SharedPreManager.PAUSE_BUY_TYPE));
		assertFalse(PayManager.isReturnVerify(post(API.VERSION_PAY_POST, "uid", "1")));
	}

	@Test
	public void buyRecordsAreListed() throws Exception {
		mPre.saveInt(SharedPreManager.USER_KEY, 2);
		ListView list = (ListView) show(new PaidFragment()).findViewById(R.id.listview_paid);
		waitFor(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Masters of Sound", text(row, R.id.title_record));
		assertEquals("Single book", text(row, R.id.type_record));
		assertEquals("Lifetime", text(row, R.id.buy_time_long_record));
		assertEquals("One year", text(list.getAdapter().getView(0, null, list), R.id.buy_time_long_record));
	}

	@Test
	public void paidAnswerFromTestCodeReportsTheOrderAndUpdatesTheBook() throws Exception {
		mPre.saveInt(SharedPreManager.USER_KEY, 1);
		Book book = book(8, 3, 599);
		IabHelper.mTestPurchase = new Purchase("velrelor023", "GPA.test-8", System.currentTimeMillis());
		Googlebilling.pauseInGoogle("velrelor023", 1, 8, 3, 3, mPayHandler);
		idle();
		assertEquals(Arrays.asList(Const.TOPAY_UPDATE_BOOKINFO), mGot);
		assertEquals("Payment succeeded", ShadowToast.getTextOfLatestToast());
		assertTrue(app().checkIsNeedToPay(book));
		JSONArray records = ContentServer.get().records();
		JSONObject last = records.getJSONObject(records.length() - 1);
		assertEquals("1 8 3 599 velrelor001", last.getInt("uid") + " " + last.getInt("gid") + " " + last.getInt("type") + " "
				+ last.getInt("cash") + " " + last.getString("productid"));

		// an order the server refuses (no such user) unlocks nothing
		mPre.saveInt(SharedPreManager.USER_KEY, 99);
		Googlebilling.pauseInGoogle("velrelor023", 99, 8, 3, 3, mPayHandler);
		idle();
		assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
		assertEquals(1, mGot.size());
	}

	@Test
	public void needToPayChecksBranch() {
		mPre.saveInt(SharedPreManager.USER_KEY, 1);
		PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
		Book free = book(1, 1, 0), paid = book(3, 1, 399);
		// a free book is not asked about; a paid one gets the server's verdict (not bought)
		assertTrue(app().checkIsNeedToPay(free));
		assertTrue(service.checkIsNeedToPay(free));
		assertFalse(service.checkIsNeedToPay(paid));
		mPre.saveInt(SharedPreManager.USER_KEY, 2);
		assertTrue(app().checkIsNeedToPay(book(7, 3, 599)));
		// Const.IS_NEED_PAY off (set for a VIP user) answers false without asking
		Const.IS_NEED_PAY = false;
		assertFalse(app().checkIsNeedToPay(paid));
		assertFalse(service.checkIsNeedToPay(free));
	}

	private static VelrelorApplication app() {
		return (VelrelorApplication) RuntimeEnvironment.getApplication();
	}

	private static Book book(int id, int cid, int cashLifetime) {
		Book book = new Book();
		book.setId(id);
		book.setCategoryId(cid);
		book.setPrice(cashLifetime);
		book.setCash_lifetime(cashLifetime);
		return book;
	}

	private void click(CustomDialog dialog, int okId) {
		dialog.show();
		dialog.findViewById(okId).performClick();
		idle();
	}

	private View show(Fragment page) {
		mActivity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		mActivity.getSupportFragmentManager().executePendingTransactions();
		return page.getView();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
