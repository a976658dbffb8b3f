package com.velrelor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.TextView;

import com.velrelor.MainActivity;
import com.velrelor.app.faguhw.R;
import com.velrelor.stub.server.ContentServer;
import com.velrelor.util.FragmentUri;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The online pages' lists as MainActivity opens them, bound from the content-server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlinePagesTest {
	private MainActivity mActivity;

	@Before
	public void setUp() throws Exception {
		ContentServer.ensureStarted();
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void recommendShowsSlidesAndBooks() throws Exception {
		AbsListView list = list(R.id.listview_recommend);
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("The River Road", rowText(list, R.id.title_listfragment));
		assertEquals(4, ((ViewPager) mActivity.findViewById(R.id.titlebar_recommend)).getAdapter().getCount());
	}

	@Test
	public void chartsTabLoadsItsListWithoutFormFields() throws Exception {
		open(FragmentUri.Charts);
		AbsListView list = list(R.id.listview_charts);
		Object first = list.getAdapter().getItem(0);
		mActivity.findViewById(R.id.txtview_play_charts).performClick();
		waitFor(() -> list.getAdapter().getItem(0) != first);
		assertNotSame(first, list.getAdapter().getItem(0));
		assertEquals(mActivity.getResources().getStringArray(R.array.menus_charts)[1],
				((TextView) mActivity.findViewById(R.id.actionbar_title)).getText().toString());
	}

	@Test
	public void exclusiveShowsCoversAndCategories() throws Exception {
		open(FragmentUri.Exclusive);
		AbsListView grid = list(R.id.gridview_exclusive);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Members", rowText(grid, R.id.bookName_exclusive));
		assertEquals(4, ((Gallery) mActivity.findViewById(R.id.coverflow_exclusive)).getAdapter().getCount());
	}

	@Test
	public void newsListsTheVideosAndATapOpensOne() throws Exception {
		open(NewsFragment.NewsType.TuDou);
		AbsListView list = list(R.id.listview_news);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Story time by the lake", rowText(list, R.id.txtview_name_news));
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.tudou.com/programs/view/bQ7r2Nt5/", intent.getDataString());
	}

	/** Taps the online menu item with this tag. */
	private void open(Object tag) {
		mActivity.findViewById(R.id.imb_menu).performClick();
		ViewGroup items = (ViewGroup) mActivity.findViewById(R.id.actions);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (tag.equals(items.getChildAt(i).getTag())) {
				items.getChildAt(i).performClick();
			}
		}
	}

	private AbsListView list(int id) throws Exception {
		waitFor(() -> {
			AbsListView list = (AbsListView) mActivity.findViewById(id);
			return list != null && list.getChildCount() > 0;
		});
		return (AbsListView) mActivity.findViewById(id);
	}

	private String rowText(AbsListView list, int id) {
		return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
	}

	/** Runs the main looper (its clock too) until done or about 6 s passed; answers come from other threads. */
	private void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}
}
