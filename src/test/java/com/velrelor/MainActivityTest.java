/*
 * Robolectric tests that drive MainActivity through taps, back presses and list clicks against the
 * local content server. They check titles, list sizes, dialogs, toasts, started intents, player
 * state and what the managers store. setUp starts the server, makes every media source report a
 * fixed duration, builds a fully set up activity and waits for the recommend list, so each test
 * begins on a loaded main screen. The private helpers pick menu items by tag, wait for lists to
 * show rows, read texts that may be absent and count live threads by the class names on their
 * stacks.
 */
package com.velrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.velrelor.stub.Host.idle;
import static com.velrelor.stub.Host.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.TextView;

import com.velrelor.app.faguhw.R;
import com.velrelor.down.DownEngine;
import com.velrelor.entity.Album;
import com.velrelor.entity.Book;
import com.velrelor.entity.Playlists;
import com.velrelor.fragment.NewsFragment;
import com.velrelor.fragment.PlayerFragment;
import com.velrelor.http.API;
import com.velrelor.manager.CollectManager;
import com.velrelor.manager.DownManagerTest;
import com.velrelor.manager.FileManager;
import com.velrelor.manager.SaveJsonManager;
import com.velrelor.manager.SharedPreManager;
import com.velrelor.stub.server.ContentServer;
import com.velrelor.util.Const;
import com.velrelor.util.FragmentUri;
import com.velrelor.widget.CustomDialog;
import com.velrelor.widget.ExitDialog;
import com.velrelor.widget.NotepayDialog;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen, its menus and the pages it opens, against the content-server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Built fresh in setUp; every helper looks its views up here.
	 */
	private MainActivity mActivity;

	@Before
	public void setUp() throws Exception {
		ContentServer.ensureStarted();
		// Every data source reports a 200000 ms duration and no preparation delay, so playback can
		// start without real media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
		// setup() takes the activity through create, start and resume and makes it visible.
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waiting for recommend rows here means each test starts with the main screen already
		// filled from the server.
		list(R.id.listview_recommend);
	}

	@Test
	public void startShowsTheMainScreenFromTheServer() throws Exception {
		assertEquals("Recommended", text(R.id.actionbar_title));
		assertTrue(shown("Online") && shown("My books") && shown("Settings"));
		assertTrue(shown("The River Road"));
		// The mp3 header of the CDN settings is awaited and must equal API.SERVER followed by
		// mp3/.
		waitFor(() -> API.SERVER.concat("mp3/").equals(VelrelorApplication.getCDNHeader().getMp3Header()));
		// Once the screen is up, the PlayerFragment is what the application reports as the player
		// engine listener.
		assertTrue(VelrelorApplication.getInstance().fetchPlayerEngineListener() instanceof PlayerFragment);
		// The version toast is awaited rather than checked at once.
		waitFor(() -> ShadowToast.showedToast("A new version is available: 1.1"));
	}

	@Test
	public void recommendShowsSlidesAndBooks() throws Exception {
		AbsListView list = list(R.id.listview_recommend);
		// The server gives 6 recommended books and 4 slides.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("The River Road", rowText(list, R.id.title_listfragment));
		ViewPager slides = (ViewPager) mActivity.findViewById(R.id.titlebar_recommend);
		assertEquals(4, slides.getAdapter().getCount());
		slides.setCurrentItem(3);
		((ViewGroup) slides.getChildAt(0)).getChildAt(0).performClick();
		// Both the list view and the current page uri must have changed before the list is read.
		waitFor(() -> mActivity.findViewById(R.id.listview_listfragment) != null && MainActivity.mCurrentUri == FragmentUri.listInfo);
		assertEquals(2, list(R.id.listview_listfragment).getAdapter().getCount());
	}

	@Test
	public void closingTheScreenStopsTheSlideRotation() throws Exception {
		ViewPager slides = (ViewPager) mActivity.findViewById(R.id.titlebar_recommend);
		waitFor(() -> slides.getAdapter() != null);
		// Counts threads whose stacks name RecommendFragment; a second activity must add exactly
		// one and destroying it must take that one away again.
		long rotating = threads("RecommendFragment");
		ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> threads("RecommendFragment") == rotating + 1);
		other.destroy();
		waitFor(() -> threads("RecommendFragment") == rotating);
	}

	@Test
	public void chartsTabLoadsItsListWithoutFormFields() throws Exception {
		// open taps the online menu and then the item tagged Charts.
		open(MainActivity.PageType.online, FragmentUri.Charts);
		AbsListView list = list(R.id.listview_charts);
		String charts = mActivity.getString(R.string.online_charts);
		assertEquals(charts, text(R.id.actionbar_title));
		// The Charts tab is found by its tag in the actions bar and must carry the same label as
		// the title.
		assertEquals(charts, ((TextView) mActivity.findViewById(R.id.actions).findViewWithTag(FragmentUri.Charts)).getText().toString());
		// The first item object is kept so that a reload after the tab switch shows as a different
		// object at position 0.
		Object first = list.getAdapter().getItem(0);
		mActivity.findViewById(R.id.txtview_play_charts).performClick();
		waitFor(() -> list.getAdapter().getItem(0) != first);
		// After the switch the title is the second entry of menus_charts.
		assertEquals(mActivity.getResources().getStringArray(R.array.menus_charts)[1], text(R.id.actionbar_title));
	}

	@Test
	public void exclusiveShowsCoversAndCategories() throws Exception {
		open(MainActivity.PageType.online, FragmentUri.Exclusive);
		AbsListView grid = list(R.id.gridview_exclusive);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Members", rowText(grid, R.id.bookName_exclusive));
		assertEquals(4, ((Gallery) mActivity.findViewById(R.id.coverflow_exclusive)).getAdapter().getCount());
		// performItemClick takes the row view, the position and the id; row 0 opens the Members
		// category.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		AbsListView books = list(R.id.listview_listfragment);
		assertEquals("Members", text(R.id.actionbar_title));
		assertEquals(2, books.getAdapter().getCount());
		books.performItemClick(books.getChildAt(0), 0, 0);
		// A book tapped in the category opens the book page with that book's title.
		waitFor(() -> "Masters of Sound".equals(text(R.id.title_book)));
		// Back from the book page must return to the category list with its title restored.
		mActivity.onBackPressed();
		assertEquals("Members", text(R.id.actionbar_title));
	}

	@Test
	public void newsListsTheVideosAndATapOpensOne() throws Exception {
		open(MainActivity.PageType.online, NewsFragment.NewsType.TuDou);
		AbsListView list = list(R.id.listview_news);
		// The news list holds 3 videos; tapping row 1 must start an ACTION_VIEW intent for that
		// video's page.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Story time by the lake", rowText(list, R.id.txtview_name_news));
		list.performItemClick(list.getChildAt(1), 1, 1);
		// getNextStartedActivity returns the intent the activity started; no other app has to run
		// for the test to read it.
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.tudou.com/programs/view/bQ7r2Nt5/", intent.getDataString());
	}

	@Test
	public void backReturnsToThePreviousPageAndAsksToExitOnTheFirst() throws Exception {
		open(MainActivity.PageType.online, FragmentUri.Charts);
		// MainActivity.mCurrentUri is static and tracks the page in front.
		assertEquals(MainActivity.mCurrentUri, FragmentUri.Charts);
		mActivity.onBackPressed();
		assertEquals("Recommended", text(R.id.actionbar_title));
		assertEquals(MainActivity.mCurrentUri, FragmentUri.Recommend);
		// On the first page, back shows ExitDialog instead of leaving.
		mActivity.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDialog);
	}

	@Test
	public void bookLibraryShowsACategorysBooksAndOpensOne() throws Exception {
		open(MainActivity.PageType.online, FragmentUri.Booklib);
		AbsListView categories = list(R.id.listview_channel);
		assertEquals("Novels", rowText(categories, R.id.channel_title));
		// The channel_more view of the first category row opens that category's grid of 4 books.
		categories.getChildAt(0).findViewById(R.id.channel_more).performClick();
		AbsListView grid = list(R.id.channeltabcontent);
		assertEquals(4, grid.getAdapter().getCount());
		grid.getChildAt(0).findViewById(R.id.cover_channel).performClick();
		waitFor(() -> "The River Road".equals(text(R.id.title_book)));
		mActivity.onBackPressed();
		idle();
		// Back from the book returns to the same grid object, still shown, under the Book library
		// title.
		assertTrue(grid.isShown());
		assertEquals("Book library", text(R.id.actionbar_title));
		mActivity.onBackPressed();
		// A second back returns to the category list itself.
		assertEquals(View.VISIBLE, categories.getVisibility());
		// channel_item_cover1 in row 1 opens a book straight from the category list, without the
		// grid.
		categories.getChildAt(1).findViewById(R.id.channel_item_cover1).performClick();
		waitFor(() -> "Old Kingdoms".equals(text(R.id.title_book)));
	}

	@Test
	public void bookPagePlaysAndItsChaptersGoToTheDownloadQueue() throws Exception {
		playFirstBook();
		assertEquals("Author: Mei Chen", text(R.id.auther_book));
		assertEquals("Departure", text(R.id.capter_player));
		assertEquals("The River Road", text(R.id.title_player));

		// down_book opens the chapter list of the playing book, 4 chapters here.
		mActivity.findViewById(R.id.down_book).performClick();
		AbsListView chapters = list(R.id.listview_chapter);
		assertEquals(4, chapters.getAdapter().getCount());
		// Tapping chapter 1 switches playback, which shows in the small player's chapter text.
		chapters.performItemClick(chapters.getChildAt(1), 1, 1);
		waitFor(() -> "The Ferry".equals(text(R.id.capter_player)));

		// DownManagerTest.newDownloads runs before any chapter is queued.
		DownManagerTest.newDownloads();
		mActivity.findViewById(R.id.txtview_edit_down).performClick();
		idle();
		// addall marks every chapter; the test waits until the fourth chapter's tag is set.
		mActivity.findViewById(R.id.txtview_addall_down).performClick();
		waitFor(() -> chapters.getAdapter().getItem(3) != null && ((com.velrelor.entity.Album) chapters.getAdapter().getItem(3)).getTag());
		// After the second edit tap the queue holds all 4 picks, then drains to 0 and leaves 4
		// loaded chapters for book id 1.
		mActivity.findViewById(R.id.txtview_edit_down).performClick();
		assertEquals(4, VelrelorApplication.getDownManager().getDownEntrys().getSize());
		waitFor(() -> VelrelorApplication.getDownManager().getDownEntrys().getSize() == 0);
		assertEquals(4, VelrelorApplication.getDownManager().getLoadedChaptersById(1).size());
	}

	@Test
	public void aPickAtTheDownloadLimitCanBeUnchecked() throws Exception {
		DownManagerTest.newDownloads();
		// 19 empty DownEngine entries are queued first, so the checkbox is used with the queue
		// already holding 19.
		for (int i = 0; i < 19; i++) {
			VelrelorApplication.getDownEntry().addDownEngine(new DownEngine());
		}
		AbsListView recommend = list(R.id.listview_recommend);
		recommend.performItemClick(recommend.getChildAt(0), 0, 0);
		waitFor(() -> "The River Road".equals(text(R.id.title_book)));
		mActivity.findViewById(R.id.down_book).performClick();
		AbsListView chapters = list(R.id.listview_chapter);
		mActivity.findViewById(R.id.txtview_edit_down).performClick();
		idle();
		Album first = (Album) chapters.getAdapter().getItem(0);
		// The first tap sets the chapter's tag and the second clears it; each change is awaited.
		chapters.getChildAt(0).findViewById(R.id.checkbox_down).performClick();
		waitFor(() -> first.getTag());
		chapters.getChildAt(0).findViewById(R.id.checkbox_down).performClick();
		waitFor(() -> !first.getTag());
		// the picks leave no thread behind
		assertEquals(0, threads("ChapterAdapter"));
	}

	@Test
	public void paidBookNotBoughtAsksToPayAndBillingLeavesItLocked() throws Exception {
		Const.IS_NEED_PAY = true; // static: another test may have left it off
		AbsListView recommend = list(R.id.listview_recommend);
		// Row 1 of the recommend list is the paid book Silent Harbour.
		recommend.performItemClick(recommend.getChildAt(1), 1, 1);
		waitFor(() -> "Silent Harbour".equals(text(R.id.title_book)));
		mActivity.findViewById(R.id.play_book).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Playing a book that was not bought shows NotepayDialog and playback does not start.
		assertTrue(dialog instanceof NotepayDialog);
		// Confirming the pay dialog here ends in the user-cancel toast, and nothing plays.
		dialog.findViewById(R.id.btn_ok_pay).performClick();
		waitFor(() -> ShadowToast.showedToast(mActivity.getString(R.string.pay_user_cancel_pay)));
		assertFalse(VelrelorApplication.getInstance().getPlayerEngineInterface().isPlaying());

		// the large player's Download: a buyer gets the chapters, another user is refused
		mActivity.onBackPressed();
		// User 2 is stored as the logged-in user before the fourth recommended book is played.
		new SharedPreManager(mActivity).saveInt(SharedPreManager.USER_KEY, 2);
		recommend.performItemClick(recommend.getChildAt(3), 3, 3);
		waitFor(() -> "Masters of Sound".equals(text(R.id.title_book)));
		mActivity.findViewById(R.id.play_book).performClick();
		waitFor(() -> VelrelorApplication.getInstance().getPlayerEngineInterface().isPlaying());
		// cover_player opens the large player, whose download button must open the Chapter page
		// for this user.
		mActivity.findViewById(R.id.cover_player).performClick();
		mActivity.findViewById(R.id.txtview_down_fragmentplay).performClick();
		idle();
		assertEquals(FragmentUri.Chapter, MainActivity.mCurrentUri);
		mActivity.onBackPressed();
		// With user 1 stored, the same button gives the need-to-pay toast and the page stays at
		// BookInfo.
		new SharedPreManager(mActivity).saveInt(SharedPreManager.USER_KEY, 1);
		mActivity.findViewById(R.id.cover_player).performClick();
		mActivity.findViewById(R.id.txtview_down_fragmentplay).performClick();
		idle();
		assertEquals(mActivity.getString(R.string.down_needtopay), ShadowToast.getTextOfLatestToast());
		assertEquals(FragmentUri.BookInfo, MainActivity.mCurrentUri);
	}

	@Test
	public void collectorListsCollectedBooksAndRemovesOne() throws Exception {
		Book book = new Book();
		book.setId(9);
		book.setName("Little Fox");
		// The book is stored through CollectManager before the page opens, so the list must show
		// it.
		new CollectManager(mActivity).addBook(book);
		open(MainActivity.PageType.myfagu, FragmentUri.Collector);
		AbsListView collected = list(R.id.listView_collect);
		assertEquals(1, collected.getAdapter().getCount());
		mActivity.findViewById(R.id.txtview_edit_collect).performClick();
		idle();
		// In edit mode, removing the only row must empty both the adapter and the stored
		// collection.
		collected.getChildAt(0).findViewById(R.id.imgview_remove).performClick();
		idle();
		assertEquals(0, collected.getAdapter().getCount());
		assertEquals(0, new CollectManager(mActivity).getBooks().size());
	}

	@Test
	public void settingsShowAboutNoticeCleanAndTheSleepTimer() throws Exception {
		open(MainActivity.PageType.setting, FragmentUri.About);
		// The About dialog must show 1.0 in its text; the Notice text view is awaited before its
		// server text is compared.
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_about_info)).getText().toString().contains("1.0"));
		open(MainActivity.PageType.setting, FragmentUri.Notice);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtView_notice_info) != null);
		assertEquals("Welcome to Velrelor audiobooks. New stories every week.",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtView_notice_info)).getText().toString());

		// A file named x is created in the image directory so that Clean has something to delete.
		File image = new File(FileManager.getDirFile(API.ROOT_IMG), "x");
		assertTrue(image.createNewFile());
		open(MainActivity.PageType.setting, FragmentUri.Clean);
		assertFalse(image.exists());
		assertEquals(mActivity.getString(R.string.str_clean_img_success), ShadowToast.getTextOfLatestToast());

		mActivity.findViewById(R.id.play_player).performClick();
		playFirstBook();
		open(MainActivity.PageType.setting, FragmentUri.Timer);
		CustomDialog timer = (CustomDialog) ShadowDialog.getLatestDialog();
		// The timer dialog's handler gets a TIMER_CLOSE message with 100 as its object, and
		// playback must then stop.
		timer.mHandler.obtainMessage(Const.TIMER_CLOSE, 100).sendToTarget();
		waitFor(() -> !VelrelorApplication.getInstance().getPlayerEngineInterface().isPlaying());
	}

	@Test
	public void largePlayerPlaylistAndPlayerMenu() throws Exception {
		playFirstBook();
		mActivity.findViewById(R.id.cover_player).performClick();
		assertTrue(mActivity.findViewById(R.id.view_player).isShown());
		assertEquals("Departure", text(R.id.txtview_title_fragmentplay));
		mActivity.findViewById(R.id.imgview_list_fragmentplay).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		AbsListView playlist = (AbsListView) dialog.findViewById(R.id.listview_playlist);
		idle();
		// The playlist dialog lists the book's 4 chapters, with Departure first.
		assertEquals(4, playlist.getAdapter().getCount());
		assertEquals("Departure", rowText(playlist, R.id.txtview_title_playlist));
		// One tap on the mode button must set SHUFFLE.
		dialog.findViewById(R.id.imgView_playmode).performClick();
		assertEquals(Playlists.PlaylistPlaybackMode.SHUFFLE, VelrelorApplication.getInstance().getPlayerEngineInterface().getPlaybackMode());
		// Row 2 plays Rain and closes the dialog.
		playlist.performItemClick(playlist.getChildAt(2), 2, 2);
		waitFor(() -> "Rain".equals(text(R.id.capter_player)));
		assertFalse(dialog.isShowing());

		mActivity.findViewById(R.id.txtview_collect_fragmentplay).performClick();
		// The local collect item stores the book through CollectManager; the net item, tapped with
		// user 1 stored, must send a collect with gid 1 to the server.
		ShadowDialog.getLatestDialog().findViewById(R.id.txtview_menu_collect_local).performClick();
		idle();
		assertEquals("The River Road", new CollectManager(mActivity).getBooks().get(0).getName());
		new SharedPreManager(mActivity).saveInt(SharedPreManager.USER_KEY, 1);
		mActivity.findViewById(R.id.txtview_collect_fragmentplay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txtview_menu_collect_net).performClick();
		idle();
		assertTrue(ContentServer.get().collects().toString().contains("\"gid\":1"));
		mActivity.findViewById(R.id.txtView_comment_fragmentplay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_star_comment).performClick();
		// the tap does not wait for the server's answer
		assertFalse(ShadowToast.showedToast(mActivity.getString(R.string.str_starcommented)));
		waitFor(() -> ShadowToast.showedToast(mActivity.getString(R.string.str_starcommented)));
		// Share starts a chooser intent.
		mActivity.findViewById(R.id.txtView_share_fragmentplay).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(mActivity).getNextStartedActivity().getAction());
	}

	@Test
	public void historyPlaysAPlayedAlbumAgain() throws Exception {
		playFirstBook();
		// Playback is paused so that the history play button has to start it again.
		VelrelorApplication.getInstance().getPlayerEngineInterface().pause();
		open(MainActivity.PageType.myfagu, FragmentUri.History);
		AbsListView history = list(R.id.listview_historyfragment);
		assertEquals("The River Road", rowText(history, R.id.title_history));
		history.getChildAt(0).findViewById(R.id.play_history).performClick();
		waitFor(() -> VelrelorApplication.getInstance().getPlayerEngineInterface().isPlaying());
		assertEquals("Departure", text(R.id.capter_player));
	}

	/**
	 * Opens the first recommended book, The River Road, and waits until it plays; callers rely on
	 * that title and on Departure being the chapter played.
	 */
	private void playFirstBook() throws Exception {
		AbsListView recommend = list(R.id.listview_recommend);
		recommend.performItemClick(recommend.getChildAt(0), 0, 0);
		waitFor(() -> "The River Road".equals(text(R.id.title_book)));
		mActivity.findViewById(R.id.play_book).performClick();
		waitFor(() -> VelrelorApplication.getInstance().getPlayerEngineInterface().isPlaying());
	}

	/** Taps the menu of this type, then its item with this tag. */
	private void open(MainActivity.PageType type, Object item) {
		ViewGroup menus = (ViewGroup) mActivity.findViewById(R.id.actionBar);
		// The menu is picked by the enum's ordinal, so the children of actionBar must follow
		// PageType's declaration order.
		menus.getChildAt(type.ordinal()).performClick();
		ViewGroup items = (ViewGroup) mActivity.findViewById(R.id.actions);
		for (int i = 0; i < items.getChildCount(); i++) {
			// Items are matched by equals on their tag, so a FragmentUri or a NewsType can select
			// one; every matching item is tapped, and none when no tag matches.
			if (item.equals(items.getChildAt(i).getTag())) {
				items.getChildAt(i).performClick();
			}
		}
		idle();
	}

	/** Live threads running code of this class. */
	private static long threads(String name) {
		// getAllStackTraces covers live threads only; a thread counts when any frame's text
		// contains the name, which also matches inner classes such as RecommendFragment$1.
		return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.toString(s).contains(name)).count();
	}

	private String text(int id) {
		TextView view = (TextView) mActivity.findViewById(id);
		// Returns null for an absent view, so conditions written as a title's equals(text(id))
		// stay false instead of throwing while a page opens.
		return view == null ? null : view.getText().toString();
	}

	private static String rowText(AbsListView list, int id) {
		// Reads child 0, the top row laid out.
		return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
	}

	private boolean shown(String text) {
		return shown(mActivity.getWindow().getDecorView(), text);
	}

	private static boolean shown(View view, String text) {
		// A hidden view hides its whole subtree, so the search stops there.
		if (!view.isShown()) {
			return false;
		}
		// The whole text must match exactly; the search then goes depth-first through ViewGroup
		// children.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shown(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private AbsListView list(int id) throws Exception {
		waitFor(() -> {
			AbsListView list = (AbsListView) mActivity.findViewById(id);
			// The list must exist, be shown and have at least one row laid out, since tests read
			// child 0 right after.
			return list != null && list.isShown() && list.getChildCount() > 0;
		});
		// Looked up again, because the lambda's local variable cannot be returned from here.
		return (AbsListView) mActivity.findViewById(id);
	}

	@Test
	public void historyKeepsBooksOfOneTitleApartAndReadsItsFileBack() throws Exception {
		SaveJsonManager history = new SaveJsonManager(mActivity);
		// Two albums share the title Same Title but belong to books 1 and 2; saving the second
		// twice must still give 2 history rows.
		Album first = historyAlbum(123, 1);
		Album second = historyAlbum(12, 2);
		history.saveHistoryAlbumsToDB(first);
		history.saveHistoryAlbumsToDB(second);
		history.saveHistoryAlbumsToDB(second);
		open(MainActivity.PageType.myfagu, FragmentUri.History);
		assertEquals(2, list(R.id.listview_historyfragment).getAdapter().getCount());

		history.saveHistoryAlbumsToSD(first);
		history.saveHistoryAlbumsToSD(second);
		// After the SD saves, the history reads back 2 albums, and the second book read from JSON
		// has id 2.
		assertEquals(2, history.getHistoryAlbums(true).size());
		assertEquals(2, history.getBooksByJson().get(1).getId());
	}

	private static Album historyAlbum(int id, int bookId) {
		Book book = new Book();
		book.setId(bookId);
		book.setName("Same Title");
		// Cover and mp3 URLs point at the content server; album id 12 gives API.SERVER followed by
		// mp3/12.mp3.
		book.setCover(API.SERVER + "img/b1s.png");
		Album album = new Album();
		album.setId(id);
		album.setName("Chapter");
		album.setUrl(API.SERVER + "mp3/" + id + ".mp3");
		album.setBook(book);
		return album;
	}

	@Test
	public void collectorAddsSeveralBooksAtOnce() throws Exception {
		Book first = new Book();
		first.setId(3);
		Book second = new Book();
		second.setId(4);
		// addBooks stores both books in one call, and the collector shows 2 rows.
		new CollectManager(mActivity).addBooks(Arrays.asList(first, second));
		open(MainActivity.PageType.myfagu, FragmentUri.Collector);
		assertEquals(2, list(R.id.listView_collect).getAdapter().getCount());
	}
}
