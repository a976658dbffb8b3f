/*
 * Tests DownManager's download queue against ContentServer, with chapter lists fetched the way the
 * chapter page fetches them. OffLineFragmentTest uses the static helpers newDownloads, chapters,
 * ibo and fetch as well. Tests queue chapters with addItem, start them with beginLoad or start,
 * and poll with waitFor because state changes arrive asynchronously. Partial downloads live in
 * .ibo files whose paths ibo derives from hashes of the book name and chapter URL, so tests can
 * pre-seed those files or check them. Some tests set the static flags mIsLoading and mIsRemoving
 * themselves to reach the branches the UI reaches.
 */
package com.velrelor.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.velrelor.stub.Host.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.velrelor.VelrelorApplication;
import com.velrelor.adapter.ChapterAdapter;
import com.velrelor.down.DownEngine;
import com.velrelor.down.DownMode;
import com.velrelor.entity.Album;
import com.velrelor.entity.Book;
import com.velrelor.http.API;
import com.velrelor.http.ParseResultFromHttp;
import com.velrelor.stub.server.ContentServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The download queue (DownManager, DownEngine, the afinal replacement) against the content-server
 * replacement: chapters as the chapter page gets them are queued with addItem and beginLoad.
 */
@RunWith(RobolectricTestRunner.class)
public class DownManagerTest {
	private DownManager mDownManager;

	@Before
	public void setUp() throws Exception {
		mDownManager = newDownloads();
		// Reads the CDN header before chapters are parsed; the return value is not used.
		ParseResultFromHttp.getCDNHeader(VelrelorApplication.getUriUtil().getCDNAddress());
	}

	/**
	 * Starts the server and drops the queue of an earlier test: the application keeps it in static
	 * fields, which outlive one test's application.
	 */
	public static DownManager newDownloads() throws Exception {
		// Marks shared storage as mounted; FileManagerTest shows that unmounted storage moves
		// files into the app's own folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContentServer.ensureStarted();
		// Clears three private static fields by name through reflection; if one of these fields is
		// renamed, this line throws NoSuchFieldException.
		for (String name : new String[] {"mDownManager", "mDownEntry", "mCheckedList"}) {
			Field f = VelrelorApplication.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		// These public flags are reset separately because the loop does not cover them.
		VelrelorApplication.mIsLoading = false;
		VelrelorApplication.mIsRemoving = false;
		return VelrelorApplication.getDownManager();
	}

	@Test
	public void pauseAndResumeContinueTheSameFile() throws Exception {
		Album album = chapters(2, "Night Train").get(0);
		// Fetches the full body directly from the server so the finished file can be compared with
		// it.
		byte[] all = fetch(album.getUrl());
		mDownManager.addItem(album);
		// half of the chapter is already there, from an earlier run
		Files.write(ibo(album).toPath(), java.util.Arrays.copyOf(all, all.length / 2));
		// beginLoad is followed at once by pauseLoad. At PAUSE the file is still exactly half the
		// body, while getFileSize already reports the full length.
		mDownManager.beginLoad();
		mDownManager.pauseLoad();
		waitFor(() -> album.getStatus() == DownMode.PAUSE);
		assertEquals(all.length / 2, ibo(album).length());
		assertEquals(all.length, album.getFileSize());
		assertEquals(DownMode.PAUSE, mDownManager.getLoadingAlbums().get(0).getStatus());

		// Resumes the chapter; the queue then empties, and the loaded file must equal the full
		// body.
		start(album);
		waitFor(() -> mDownManager.getDownEntrys().getSize() == 0);
		assertArrayEquals(all, Files.readAllBytes(new File(mDownManager.getLoadedChaptersById(2).get(0).getUrl()).toPath()));
	}

	@Test
	public void removeAllLoadingEmptiesQueueAndFiles() throws Exception {
		ArrayList<Album> chapters = chapters(3, "Silent Harbour");
		for (Album album : chapters.subList(0, 2)) {
			mDownManager.addItem(album);
			// Each of the two chapters starts with a 100-byte partial file.
			Files.write(ibo(album).toPath(), new byte[100]);
		}
		mDownManager.beginLoad();
		// Waits until the first chapter is START, so removal hits a running download.
		waitFor(() -> chapters.get(0).getStatus() == DownMode.START);
		assertTrue(mDownManager.removeAllLoading());
		// Waits until the size is known, then runs one second of main-looper work. After that the
		// queue and loading list are empty and both partial files are gone.
		waitFor(() -> chapters.get(0).getFileSize() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, mDownManager.getDownEntrys().getSize());
		assertEquals(0, mDownManager.getLoadingAlbums().size());
		assertFalse(ibo(chapters.get(0)).exists());
		assertFalse(ibo(chapters.get(1)).exists());
	}

	@Test
	public void failureMessagesGiveWaitOrFinish() throws Exception {
		ArrayList<Album> chapters = chapters(4, "Old Kingdoms");
		// a stop while a row is being removed leaves the chapter waiting
		Album album = chapters.get(0);
		mDownManager.addItem(album);
		album.setIsNext(false);
		mDownManager.beginLoad();
		// While mIsRemoving is true, pausing the current engine leaves the chapter at WAIT instead
		// of PAUSE.
		VelrelorApplication.mIsRemoving = true;
		mDownManager.getDownEntrys().getCurrentEngine().pause();
		waitFor(() -> album.getFileSize() > 0 && album.getStatus() == DownMode.WAIT);
		VelrelorApplication.mIsRemoving = false;
		// The waiting chapter is removed, so the next case starts with an empty queue.
		assertTrue(mDownManager.removeLoadingAt(0));

		// a complete file left as .ibo: the resume is answered 416, which counts as finished
		Album done = chapters.get(1);
		mDownManager.addItem(done);
		Files.write(ibo(done).toPath(), fetch(done.getUrl()));
		start(done);
		waitFor(() -> done.getStatus() == DownMode.FINISH);
		// After FINISH the queue is empty and one loaded book exists.
		assertEquals(0, mDownManager.getDownEntrys().getSize());
		assertEquals(1, mDownManager.getLoadedBooks().size());

		// any other failure leaves the chapter waiting
		Album broken = chapters.get(2);
		// An unreachable loopback URL; the chapter ends at WAIT, both on the album and in the
		// loading list.
		broken.setUrl("http://127.0.0.1:1/none.mp3");
		mDownManager.addItem(broken);
		broken.setIsNext(false);
		start(broken);
		waitFor(() -> broken.getStatus() == DownMode.WAIT);
		assertEquals(DownMode.WAIT, mDownManager.getLoadingAlbums().get(0).getStatus());
	}

	@Test
	public void unknownSizeMovesOnToTheNextChapter() throws Exception {
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", x -> {
			// A length of 0 makes the server use chunked encoding, so the client gets no content
			// length.
			x.sendResponseHeaders(200, 0);
			x.getResponseBody().write(new byte[1000]);
			x.close();
		});
		chunked.start();
		try {
			ArrayList<Album> chapters = chapters(5, "The Silk Route");
			chapters.get(0).setUrl("http://127.0.0.1:" + chunked.getAddress().getPort() + "/a.mp3");
			mDownManager.addItem(chapters.get(0));
			mDownManager.addItem(chapters.get(1));
			mDownManager.beginLoad();
			// Once book 5 has one loaded chapter, engine 0 still holds chapter 0, and that
			// chapter's .ibo file is empty, so nothing was written for it.
			waitFor(() -> mDownManager.getLoadedChaptersById(5).size() == 1);
			assertEquals(chapters.get(0), mDownManager.getDownEntrys().getEngine(0).getAlbum());
			assertEquals(0, ibo(chapters.get(0)).length());
		} finally {
			chunked.stop(0);
		}
	}

	@Test
	public void selectAllStopsAtTwentyInTheQueue() throws Exception {
		// Eighteen empty engines fill the queue. Select all then tags only chapters 0 and 1,
		// bringing the queue to 20, and shows the down_limit toast.
		for (int i = 0; i < 18; i++) {
			VelrelorApplication.getDownEntry().addDownEngine(new DownEngine());
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ChapterAdapter adapter = new ChapterAdapter(activity, activity, new Handler());
		ArrayList<Album> chapters = chapters(1, "The River Road");
		adapter.setList(chapters);
		adapter.setIsSelectAll(true);
		// getCheckMap gets an entry for every chapter, even though only the first two end up with
		// getTag true.
		waitFor(() -> adapter.getCheckMap().size() == chapters.size());
		assertTrue(chapters.get(0).getTag() && chapters.get(1).getTag());
		assertFalse(chapters.get(2).getTag());
		waitFor(() -> activity.getString(com.velrelor.app.faguhw.R.string.down_limit).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Removing a chapter behind the current one keeps it current; after removing all, a new pick starts. */
	@Test
	public void removingKeepsTheCurrentChapterAndANewPickStarts() throws Exception {
		ArrayList<Album> chapters = chapters(6, "Empire of Salt");
		for (Album album : chapters.subList(0, 3)) {
			mDownManager.addItem(album);
		}
		mDownManager.beginLoad();
		mDownManager.pauseLoad();
		// After pauseLoad the test waits for the current index to reach 1. Removing index 2, which
		// is behind it, must leave chapter 1 as the current engine.
		waitFor(() -> mDownManager.getDownEntrys().getCurrentIndex() == 1);
		assertTrue(mDownManager.removeLoadingAt(2));
		assertEquals(chapters.get(1), mDownManager.getDownEntrys().getCurrentEngine().getAlbum());
		// as the offline page's remove all does
		VelrelorApplication.mIsLoading = false;
		assertTrue(mDownManager.removeAllLoading());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A chapter added after remove all must still download until the queue is empty.
		mDownManager.addItem(chapters.get(3));
		mDownManager.beginLoad();
		waitFor(() -> mDownManager.getDownEntrys().getSize() == 0);
	}

	/** Starts the only queued chapter, as DownAdapter's button does. */
	private void start(Album album) {
		// Assumes the album is held by the current engine; its status is set to START before
		// startLoad is called.
		album.setStatus(DownMode.START);
		mDownManager.getDownEntrys().getCurrentEngine().startLoad();
	}

	/** The book's chapters as the chapter page loads them. */
	public static ArrayList<Album> chapters(int id, String name) {
		Book book = new Book();
		book.setId(id);
		book.setName(name);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mainkey", "YOUR_MAIN_KEY"));
		params.add(new BasicNameValuePair("gid", String.valueOf(id)));
		// getAlbums is given the book, which ibo later reads back through getBook to build the
		// directory.
		return ParseResultFromHttp.getAlbums(VelrelorApplication.getUriUtil().getBooksUrl(), params, book);
	}

	public static File ibo(Album album) {
		// Chapters of one book share a directory named by the book name's hashCode, and each file
		// is named by its URL's hashCode plus ".ibo"; a negative hash gives a leading minus sign.
		return FileManager.getFile(API.DOWN_FILEDIR + "/" + album.getBook().getName().hashCode(), album.getUrl().hashCode() + ".ibo");
	}

	public static byte[] fetch(String url) throws Exception {
		// Reads the whole body directly from the URL, without going through any of the app's code.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
