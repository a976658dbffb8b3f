/*
 * Drives MainActivity's offline page under Robolectric by clicking its views, and checks what the
 * page shows against DownManager's queue, its loaded books and the files on disk. Each test gets a
 * fresh DownManager from DownManagerTest.newDownloads, builds the activity, and reads the CDN
 * header the same way DownManagerTest.setUp does. The queue is seeded in one of two ways: with
 * addItem, or with PAUSE rows that paused inserts straight into the database. open then switches
 * to the offline fragment, and the tests poll with waitFor because the downloads finish
 * asynchronously. view and text look up views on the activity by id.
 */
package com.velrelor.fragment;

import static com.velrelor.manager.DownManagerTest.chapters;
import static com.velrelor.manager.DownManagerTest.fetch;
import static com.velrelor.manager.DownManagerTest.ibo;
import static com.velrelor.stub.Host.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrelor.MainActivity;
import com.velrelor.VelrelorApplication;
import com.velrelor.app.faguhw.R;
import com.velrelor.down.DownMode;
import com.velrelor.entity.Album;
import com.velrelor.entity.Playlists;
import com.velrelor.http.ParseResultFromHttp;
import com.velrelor.manager.DownManager;
import com.velrelor.manager.DownManagerTest;
import com.velrelor.stub.Host;
import com.velrelor.util.FragmentUri;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The offline page as MainActivity opens it: the queue, pause all / start all, removing, the
 * downloaded books and their chapters.
 */
@RunWith(RobolectricTestRunner.class)
public class OffLineFragmentTest {
	/**
	 * Comes from newDownloads in every test, so no queue left by an earlier test is carried into
	 * this one.
	 */
	private DownManager mDownManager;
	private MainActivity mActivity;

	@Before
	public void setUp() throws Exception {
		// Runs before the activity is set up, so the cleared static queue is in place when
		// MainActivity starts.
		mDownManager = DownManagerTest.newDownloads();
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Reads the CDN header before any chapter list is parsed; the return value is not used.
		ParseResultFromHttp.getCDNHeader(VelrelorApplication.getUriUtil().getCDNAddress());
	}

	@Test
	public void queuedChaptersDownloadAndPlayFromTheDownloadedBook() throws Exception {
		// Only the first two chapters of book 9 are queued, so the book ends up with two
		// downloaded chapters.
		ArrayList<Album> chapters = chapters(9, "Little Fox");
		mDownManager.addItem(chapters.get(0));
		mDownManager.addItem(chapters.get(1));
		open();
		// Both conditions must hold: the queue is empty, and the downloaded tab's label ends in
		// "(1)", meaning one book holds both finished chapters.
		waitFor(() -> mDownManager.getDownEntrys().getSize() == 0 && text(R.id.txtView_loaded).endsWith("(1)"));

		view(R.id.txtView_loaded).performClick();
		// The grid has one entry per book, so two chapters of a single book give a count of 1.
		AdapterView<?> grid = (AdapterView<?>) view(R.id.gridview_downed);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, view(R.id.view_secondcontent_offline).getVisibility());
		assertEquals("Little Fox", text(R.id.txtview_title_offline_second));
		ListView list = (ListView) view(R.id.listview_loaded_second);
		assertEquals(2, list.getAdapter().getCount());

		// Plays row 1. The selected track then points at a local .mp3 file whose bytes must equal
		// what the server sends for that chapter.
		list.performItemClick(null, 1, 1);
		Playlists playlist = VelrelorApplication.getInstance().getPlayerEngineInterface().getPlaylist();
		String path = playlist.getSelectedTrack().getUrl();
		assertTrue(path.endsWith(".mp3"));
		assertArrayEquals(fetch(chapters.get(1).getUrl()), Files.readAllBytes(new File(path).toPath()));
		// removing the chapter before the playing one keeps that one selected
		view(R.id.txtview_edit_loaded_second).performClick();
		// Edit mode is switched on, then the test waits until both rows are laid out so that
		// getChildAt(0) returns a row.
		waitFor(() -> list.getChildCount() == 2);
		list.getChildAt(0).findViewById(R.id.imgview_remove_loaded).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(path, playlist.getSelectedTrack().getUrl());

		// Back returns to the first content view. Remove all in edit mode there clears the loaded
		// books and deletes the played file.
		mActivity.onBackPressed();
		assertEquals(View.VISIBLE, view(R.id.view_firstcontent_offline).getVisibility());
		view(R.id.txtview_edit_loading_first).performClick();
		view(R.id.txtview_removeall_first).performClick();
		assertEquals(0, mDownManager.getLoadedBooks().size());
		assertFalse(new File(path).exists());
	}

	@Test
	public void pausedDownloadsStartAllAndContinueTheirFiles() throws Exception {
		// paused stores chapters 0 and 1 of book 10 as PAUSE, and chapter 0's partial .ibo file is
		// given the first 1000 bytes of the body.
		ArrayList<Album> chapters = paused(10, "Moon Garden");
		byte[] all = fetch(chapters.get(0).getUrl());
		Files.write(ibo(chapters.get(0)).toPath(), java.util.Arrays.copyOf(all, 1000));
		open();
		// With only paused rows in the queue, the toggle reads start-all, and the queue list shows
		// the two rows.
		waitFor(() -> text(R.id.txtview_edit_paseall_first).equals(mActivity.getString(R.string.down_startall)));
		assertEquals(2, ((ListView) view(R.id.listview_downing)).getAdapter().getCount());

		// Start all resumes both chapters. Once both are loaded the label reads pause-all again,
		// and chapter 0, which began as a 1000-byte prefix, must equal the full body.
		view(R.id.txtview_edit_paseall_first).performClick();
		waitFor(() -> mDownManager.getLoadedChaptersById(10).size() == 2);
		assertEquals(mActivity.getString(R.string.down_pauseall), text(R.id.txtview_edit_paseall_first));
		assertArrayEquals(all, Files.readAllBytes(new File(mDownManager.getLoadedChaptersById(10).get(0).getUrl()).toPath()));
	}

	@Test
	public void removeOneAndRemoveAllEmptyTheQueue() throws Exception {
		// Two paused chapters of book 11; only chapter 1 gets a 1000-byte partial file.
		ArrayList<Album> chapters = paused(11, "Harbour Lights");
		Files.write(ibo(chapters.get(1)).toPath(), new byte[1000]);
		open();
		ListView list = (ListView) view(R.id.listview_downing);
		waitFor(() -> list.getChildCount() == 2);

		// Removing row 0 leaves one queue entry and one loading album.
		list.getChildAt(0).findViewById(R.id.imgView_remove).performClick();
		waitFor(() -> mDownManager.getDownEntrys().getSize() == 1);
		assertEquals(1, mDownManager.getLoadingAlbums().size());
		// Remove all in edit mode then empties both the queue and the loading list, and deletes
		// chapter 1's partial file.
		view(R.id.txtview_edit_loading_first).performClick();
		view(R.id.txtview_removeall_first).performClick();
		assertEquals(0, mDownManager.getDownEntrys().getSize());
		assertEquals(0, mDownManager.getLoadingAlbums().size());
		assertFalse(ibo(chapters.get(1)).exists());
	}

	@Test
	public void removingABooksLastChapterOfflineDropsOnlyThatBook() throws Exception {
		// One chapter each from books 9 and 11, fully downloaded before the page is opened.
		ArrayList<Album> chapters = new ArrayList<Album>(chapters(9, "Little Fox").subList(0, 1));
		chapters.add(chapters(11, "Harbour Lights").get(0));
		mDownManager.addItem(chapters.get(0));
		mDownManager.addItem(chapters.get(1));
		mDownManager.beginLoad();
		waitFor(() -> mDownManager.getDownEntrys().getSize() == 0);
		// No active network while the page opens; the test then waits until the latest dialog is
		// no longer showing.
		shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		AdapterView<?> grid = (AdapterView<?>) view(R.id.gridview_downed);
		assertEquals(2, grid.getAdapter().getCount());
		// Removes the only chapter of the first book. After going back, the grid holds one entry,
		// and that entry opens "Harbour Lights", so only the emptied book was dropped.
		grid.performItemClick(null, 0, 0);
		view(R.id.txtview_edit_loaded_second).performClick();
		ListView list = (ListView) view(R.id.listview_loaded_second);
		waitFor(() -> list.getChildCount() == 1);
		list.getChildAt(0).findViewById(R.id.imgview_remove_loaded).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		mActivity.onBackPressed();
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals("Harbour Lights", text(R.id.txtview_title_offline_second));
	}

	/** Two chapters left paused in the database by an earlier run, with an empty queue. */
	private ArrayList<Album> paused(int id, String name) {
		ArrayList<Album> chapters = chapters(id, name);
		// Stores only the first two chapters but returns every parsed chapter; a book with fewer
		// than two chapters makes subList throw.
		for (Album album : chapters.subList(0, 2)) {
			album.setStatus(DownMode.PAUSE);
			mDownManager.insert(album);
		}
		return chapters;
	}

	private void open() {
		// Switches the fragment, then calls Host.idle before the caller looks up any views.
		mActivity.setOnButtonClickListen(FragmentUri.Offline);
		Host.idle();
	}

	private View view(int id) {
		return mActivity.findViewById(id);
	}

	private String text(int id) {
		// Throws ClassCastException if the id names a view that is not a TextView.
		return ((TextView) view(id)).getText().toString();
	}
}
