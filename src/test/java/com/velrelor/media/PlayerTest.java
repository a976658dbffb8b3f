/*
 * Robolectric tests of the player in three groups: the app's engine driven through PlayerService
 * with its seek buttons and notification, PlayerEngineImpl's own branches on short fake media, and
 * the Playlists play order. Each test gets a fresh Recorder and a three-track playlist from setUp.
 * The fake media player prepares with no delay. Time only moves when idle advances the main looper
 * clock, and that is what runs prepare, completion and the once-a-second progress report.
 */
package com.velrelor.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrelor.VelrelorApplication;
import com.velrelor.app.faguhw.R;
import com.velrelor.entity.Album;
import com.velrelor.entity.Book;
import com.velrelor.entity.Playlists;
import com.velrelor.http.API;
import com.velrelor.service.PlayerService;
import com.velrelor.stub.Host;
import com.velrelor.util.Const;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/** Records the engine's events as text. */
	static class Recorder implements PlayerEngineListener {
		List<String> events = new ArrayList<String>();
		/**
		 * Returned by onTrackStart; false makes play return before any MediaPlayer is made.
		 */
		boolean allowStart = true;
		/**
		 * Last elapsed seconds from onTrackProgress; -1 until the first report.
		 */
		int seconds = -1;

		public void onTrackChanged(Album album) { events.add("changed " + album.getName()); }
		public boolean onTrackStart() { events.add("start"); return allowStart; }
		public void onTrackBuffering(int percent) {}
		public void onTrackProgress(int s) { seconds = s; }
		public void onTrackPause() { events.add("pause"); }
		public void onTrackStop() { events.add("stop"); }
		public void onTrackStreamError() { events.add("error"); }

		/**
		 * Needs at least one recorded event; an empty list throws.
		 */
		String last() { return events.get(events.size() - 1); }
	}

	private VelrelorApplication mApp;
	/**
	 * JUnit builds a new test instance per test, so events start empty each time;
	 * endOfTrackMovesOnByMode clears them itself between engines.
	 */
	private Recorder mRec = new Recorder();
	private Playlists mPlaylist;

	@Before
	public void setUp() {
		mApp = (VelrelorApplication) RuntimeEnvironment.getApplication();
		// 60 s tracks, ready at once, so no chapter reaches its end during the service tests'
		// idles; engineAt swaps in 3 s tracks.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		mPlaylist = new Playlists(null);
		mPlaylist.addTracks(tracks(3));
	}

	private static ArrayList<Album> tracks(int count) {
		Book book = new Book();
		book.setName("Book");
		book.setCover("cover.png");
		ArrayList<Album> albums = new ArrayList<Album>();
		for (int i = 0; i < count; i++) {
			Album album = new Album();
			album.setName("Chapter " + i);
			album.setBook(book);
			// An explicit url makes getUrl skip the CDN header; streamErrorIsReported fails
			// exactly this address for track 0.
			album.setUrl(API.SERVER + "mp3/" + i + ".mp3");
			albums.add(album);
		}
		return albums;
	}

	private static void idle(int ms) {
		// Runs every main-looper task due within ms, such as the progress runnable that reposts
		// itself each 1000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Plays the playlist as the app does; the host creates PlayerService and hands it the intents. */
	private PlayerEngine playThroughService() {
		PlayerEngine engine = mApp.getPlayerEngineInterface();
		engine.setListener(mRec);
		engine.openPlaylist(mPlaylist);
		engine.play();
		Host.idle();
		// 2.5 s lets the chapter prepare, start and report progress at least once.
		idle(2500);
		return engine;
	}

	private static void touch(View.OnTouchListener l, int action) {
		l.onTouch(null, MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	@Test
	public void tapGoesToNextAndPrevHoldSeeks() {
		PlayerEngine engine = playThroughService();
		OnSeekToListenerImp forward = new OnSeekToListenerImp(engine, SeekToMode.EForward);
		OnSeekToListenerImp rewind = new OnSeekToListenerImp(engine, SeekToMode.ERewind);
		touch(forward, MotionEvent.ACTION_DOWN);
		touch(forward, MotionEvent.ACTION_UP);
		idle(100);
		assertEquals("changed Chapter 1", mRec.last());
		touch(rewind, MotionEvent.ACTION_DOWN);
		touch(rewind, MotionEvent.ACTION_UP);
		idle(1000);
		assertEquals("changed Chapter 0", mRec.last());
		// held 1.2 s: two 5 s jumps forward, then back again, without changing the chapter
		touch(forward, MotionEvent.ACTION_DOWN);
		idle(1200);
		touch(forward, MotionEvent.ACTION_UP);
		idle(1000);
		// About 3 s of play since Chapter 0 restarted, plus the two 5 s jumps, gives at least 12
		// s.
		assertTrue(mRec.seconds >= 12);
		touch(rewind, MotionEvent.ACTION_DOWN);
		idle(1200);
		touch(rewind, MotionEvent.ACTION_UP);
		idle(1000);
		// The rewind hold takes the 10 s back while about 2 s more play, leaving roughly 5 s.
		assertTrue(mRec.seconds < 8);
		assertEquals("changed Chapter 0", mRec.last());
	}

	@Test
	public void chapterPlaysThroughServiceWithNotificationPlayPauseAndNext() {
		PlayerEngine engine = playThroughService();
		assertTrue(engine.isPlaying());
		assertTrue(mRec.events.contains("changed Chapter 0"));
		assertTrue(mRec.seconds >= 1);
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(Const.PLAYING_NOTIFY_ID);
		// The notification's RemoteViews are inflated into a throwaway parent to read the name it
		// shows.
		View view = notification.contentView.apply(mApp, new FrameLayout(mApp));
		assertEquals("Chapter 0", ((TextView) view.findViewById(R.id.txtview_name_notifi)).getText());
		// ACTION_PLAY toggles: this first one pauses, the next one resumes.
		mApp.sendBroadcast(new Intent(PlayerService.ACTION_PLAY));
		idle(100);
		assertFalse(engine.isPlaying());
		assertEquals("pause", mRec.last());
		mApp.sendBroadcast(new Intent(PlayerService.ACTION_PLAY));
		idle(100);
		assertTrue(engine.isPlaying());
		mApp.sendBroadcast(new Intent(PlayerService.ACTION_NEXT));
		idle(1000);
		assertEquals("changed Chapter 1", mRec.last());
		assertTrue(engine.isPlaying());
	}

	// ---- engine branches ----

	private PlayerEngineImpl engineAt(int index, Playlists.PlaylistPlaybackMode mode) {
		// 3 s tracks, so one idle(4000) crosses exactly one completion.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		PlayerEngineImpl engine = new PlayerEngineImpl(mApp);
		engine.setListener(mRec);
		engine.openPlaylist(mPlaylist);
		engine.skipTo(index);
		// The mode is set after skipTo because setPlaybackMode writes to the opened playlist;
		// completion reads it only later.
		engine.setPlaybackMode(mode);
		return engine;
	}

	@Test
	public void endOfTrackMovesOnByMode() {
		engineAt(1, Playlists.PlaylistPlaybackMode.NORMAL);
		idle(4000);
		// NORMAL from Chapter 1: completion moves to Chapter 2, and the next completion finds the
		// last track and stops.
		assertEquals("changed Chapter 2", mRec.last());
		idle(4000);
		assertEquals("stop", mRec.last());

		PlayerEngineImpl engine = engineAt(2, Playlists.PlaylistPlaybackMode.REPEAT_LIST);
		idle(4000);
		// REPEAT_LIST wraps from the last track to Chapter 0.
		assertEquals("changed Chapter 0", mRec.last());
		// Releases this engine so it adds no events to the next case.
		engine.stop();

		mRec.events.clear();
		engineAt(2, Playlists.PlaylistPlaybackMode.REPEAT);
		idle(4000);
		// REPEAT: completion releases the player, clearing the loaded album, so play reloads the
		// same chapter and asks onTrackStart again. The second run would end only after 6 s.
		assertEquals("[start, changed Chapter 2, start, changed Chapter 2]", mRec.events.toString());
	}

	@Test
	public void startsAtSavedPosition() {
		mPlaylist.getTrack(0).setStartPosition(2);
		PlayerEngineImpl engine = engineAt(0, Playlists.PlaylistPlaybackMode.NORMAL);
		idle(10);
		// onPrepared seeks to 2 × 1000 ms, and start posts the first progress report at once: 2000
		// / 1000 = 2.
		assertEquals(2, mRec.seconds);
		engine.seekBarChange(500);
		idle(1000);
		// seekBarChange takes milliseconds: 500 ms plus 1000 ms played is 1500 ms, reported as 1 s
		// by integer division.
		assertEquals(1, mRec.seconds);
	}

	@Test
	public void vetoedStartDoesNotPlay() {
		mRec.allowStart = false;
		PlayerEngineImpl engine = engineAt(0, Playlists.PlaylistPlaybackMode.NORMAL);
		idle(1000);
		assertFalse(engine.isPlaying());
		// The veto stops play before onTrackChanged, so no player exists and isPlaying is false
		// through mPrepared.
		assertEquals("[start]", mRec.events.toString());
	}

	@Test
	public void streamErrorIsReported() {
		ShadowMediaPlayer.addException(DataSource.toDataSource(API.SERVER + "mp3/0.mp3"), new IOException("gone"));
		PlayerEngineImpl engine = engineAt(0, Playlists.PlaylistPlaybackMode.NORMAL);
		idle(1000);
		assertFalse(engine.isPlaying());
		// The failure reaches onError, which releases the player and reports the stream error.
		assertEquals("error", mRec.last());
	}

	// ---- playlist ----

	/** Each new shuffle keeps the album that was selected. */
	@Test
	public void shuffleKeepsTheSelectedTrack() {
		mPlaylist.select(1);
		// Shuffling is random, so twenty tries make a shuffle that moved the selection likely to
		// show.
		for (int i = 0; i < 20; i++) {
			mPlaylist.setPlaylistPlaybackMode(Playlists.PlaylistPlaybackMode.SHUFFLE);
			assertEquals("Chapter 1", mPlaylist.getSelectedTrack().getName());
		}
	}

	/** The order follows a new batch, a removal and a clear, as the offline page reloads a book. */
	@Test
	public void playOrderFollowsTheTrackList() {
		mPlaylist.addTracks(tracks(4));
		mPlaylist.select(2);
		mPlaylist.selectNext();
		// Only the four-track batch has a Chapter 3.
		assertEquals("Chapter 3", mPlaylist.getSelectedTrack().getName());
		mPlaylist.remove(0);
		assertEquals("Chapter 3", mPlaylist.getSelectedTrack().getName());
		mPlaylist.clearAll();
		mPlaylist.addTracks(tracks(2));
		mPlaylist.setPlaylistPlaybackMode(Playlists.PlaylistPlaybackMode.SHUFFLE);
		// After a clear and a two-track batch, the shuffled selection must still be one of the
		// list's albums.
		assertTrue(mPlaylist.getAllAlbums().contains(mPlaylist.getSelectedTrack()));
	}
}
