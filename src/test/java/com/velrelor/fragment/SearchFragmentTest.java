/*
 * Tests the search page under Robolectric. setUp starts ContentServer, builds MainActivity, clicks
 * the action bar's search button, and waits until the KeywordsFlow of hot words has children.
 * search fills the search box and clicks the search button, after resetting ShadowToast so that
 * assertToast sees only the toast from that search. Results appear in a ListView inside a
 * PullToRefreshView, and touch dispatches raw MotionEvents to drag that view and load the next
 * page.
 */
package com.velrelor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.velrelor.fragment.AccountFragmentTest.assertToast;
import static com.velrelor.stub.Host.waitFor;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velrelor.MainActivity;
import com.velrelor.app.faguhw.R;
import com.velrelor.stub.server.ContentServer;
import com.velrelor.util.FragmentUri;
import com.velrelor.widget.KeywordsFlow;
import com.velrelor.widget.PullToRefreshView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The search page as the action bar's search button opens it, against the content-server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
	private MainActivity mActivity;

	@Before
	public void setUp() throws Exception {
		ContentServer.ensureStarted();
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		mActivity.findViewById(R.id.imb_search).performClick();
		// flow() can return null until the fragment's views exist, so the null check comes before
		// getChildCount.
		waitFor(() -> flow() != null && flow().getChildCount() > 0);
	}

	@Test
	public void hotWordsShowAndATapFillsTheSearchBox() {
		// Ten hot words are shown. The word at position 3 may be any of the six listed, not one
		// fixed word.
		assertEquals(10, flow().getChildCount());
		TextView word = (TextView) flow().getChildAt(3);
		assertTrue(Arrays.asList("River", "Kingdom", "Fox", "Moon", "Salt", "Studio").contains(word.getText().toString()));
		// Tapping a word copies its text into auto_search.
		word.performClick();
		assertEquals(word.getText().toString(), text(R.id.auto_search));
	}

	@Test
	public void emptyInputAndNoHitShowTheirMessages() throws Exception {
		search("");
		assertToast(mActivity, R.string.search_setinput);
		search("fox");
		ListView list = (ListView) mActivity.findViewById(R.id.listview_search);
		// "fox" gives exactly one row; the wait covers both the adapter being set and the row
		// being laid out.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
		// A search with no hit shows the no-result toast but leaves the earlier row in place, and
		// clicking that row sets mCurrentUri to BookInfo.
		search("no such book");
		assertToast(mActivity, R.string.search_no_result);
		// the row still shown opens its book
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(FragmentUri.BookInfo, MainActivity.mCurrentUri);
	}

	@Test
	public void footerPullLoadsTheNextPage() throws Exception {
		search("studio");
		ListView list = (ListView) mActivity.findViewById(R.id.listview_search);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		// The first page for "studio" has 10 rows, and the hot-word flow is hidden once results
		// are showing.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(View.GONE, flow().getVisibility());

		// Scrolls so that row 9, the last row of the first page, is visible before the pull.
		list.setSelection(9);
		waitFor(() -> list.getLastVisiblePosition() == 9);
		PullToRefreshView pull = (PullToRefreshView) mActivity.findViewById(R.id.pullToRefreshView_search);
		// The drag starts at the horizontal centre and three quarters of the height, then moves up
		// 40 and then 150 pixels. The next page then raises the count from 10 to 12.
		int x = pull.getWidth() / 2, y = pull.getHeight() * 3 / 4;
		touch(pull, MotionEvent.ACTION_DOWN, x, y);
		touch(pull, MotionEvent.ACTION_MOVE, x, y - 40);
		touch(pull, MotionEvent.ACTION_MOVE, x, y - 150);
		touch(pull, MotionEvent.ACTION_UP, x, y - 150);
		waitFor(() -> list.getAdapter().getCount() == 12);
		// A new search replaces the rows instead of appending to them, so the count drops to 1.
		search("fox");
		waitFor(() -> list.getAdapter().getCount() == 1);
	}

	private void search(String name) {
		ShadowToast.reset();
		((TextView) mActivity.findViewById(R.id.auto_search)).setText(name);
		mActivity.findViewById(R.id.btn_search).performClick();
	}

	private void touch(View view, int action, int x, int y) {
		// downTime and eventTime are both the current uptime, and metaState is 0.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private KeywordsFlow flow() {
		return (KeywordsFlow) mActivity.findViewById(R.id.flow_search);
	}

	private String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}
}
