/*
 * Keeps an album playlist and its play order for the player engine. mAlbums holds the albums and
 * mPlayOrder holds a permutation of their indexes. selected is a position in mPlayOrder, not an
 * album index, so every lookup goes through the order. calculateOrder rebuilds the order as 0 to
 * n-1, and in SHUFFLE mode it shuffles that order while keeping the same album selected. A Handler
 * built with the object takes LOADING_PLAYER messages that carry another Playlists, adopts its
 * albums and starts playback.
 */
package com.velrelor.entity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velrelor.VelrelorApplication;
import com.velrelor.media.PlayerEngine;
import com.velrelor.util.Common;
import com.velrelor.util.Const;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class Playlists {

	protected ArrayList<Album> mAlbums = null;
	private static final String TAG = "mAlbums";
	private Activity mActivity;
	private Common mCommon;

	public static int mChannelId;
	public static String mChannelKey;

	/** 改变播放顺序 */
	private ArrayList<Integer> mPlayOrder = new ArrayList<Integer>();
	/** 播放模式 */
	private PlaylistPlaybackMode mPlaybackMode = PlaylistPlaybackMode.NORMAL;
	/** 播放模式 */
	private PlaylistPlaybackMode mPlayCurrentMode = PlaylistPlaybackMode.NORMAL;

	/**
	 * -1 means nothing is selected; getSelectedIndex turns it into 0 once there are albums.
	 */
	protected int selected = -1;

	public Playlists(Activity activity) {
		this.mActivity = activity;
		mCommon = new Common();
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "mAlbums constructor start");
		}
		mAlbums = new ArrayList<Album>();
		// The order is still empty here, so lastSelected stays 0 and a new playlist ends up with
		// selected = 0 rather than -1.
		calculateOrder(true);
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "mAlbums constructor stop");
		}
	}

	private PlayerEngine getPlayerEngine() {
		return VelrelorApplication.getInstance()
				.getPlayerEngineInterface();
	}

	public enum PlaylistPlaybackMode {
		NORMAL,
		SHUFFLE,
		REPEAT,
		REPEAT_LIST
	}

	public PlaylistPlaybackMode getPlaylistPlaybackMode() {
		return mPlaybackMode;
	}

	public PlaylistPlaybackMode getCurrentMode() {
		return mPlayCurrentMode;
	}

	public void setPlaylistPlaybackMode(PlaylistPlaybackMode aPlaylistPlaybackMode) {
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "(Set mode) selected = " + selected);
			Log.d(TAG, "Plyback mode set on: " + aPlaylistPlaybackMode);
		}

		mPlayCurrentMode = aPlaylistPlaybackMode;
		boolean mUpdate = false;

		// Only NORMAL and SHUFFLE force the order to be rebuilt
		switch (aPlaylistPlaybackMode) {
		case NORMAL:
		case SHUFFLE:
			mUpdate = true;
			break;

		default:
			break;
		}

		// Switching from SHUFFLE to REPEAT or REPEAT_LIST keeps the shuffled order, because
		// calculateOrder rebuilds an order that is not empty only when update is true.
		mPlaybackMode = aPlaylistPlaybackMode;
		calculateOrder(mUpdate);
	}

	public void addTrack(Album entry) {
		mAlbums.add(entry);
		// The index of the new album goes at the end of the order, even in SHUFFLE mode.
		mPlayOrder.add(size() - 1);
	}

	public void addTracks(ArrayList<Album> entrys) {
		// Stores the given list itself; selected is not reset here.
		mAlbums = entrys;
		mPlayOrder.clear();

		int count = mAlbums.size();

		if (count > 0) {
			for (int i = 0; i < mAlbums.size(); i++) {
				// The order starts again from 0..n-1; with 3 albums it becomes [0, 1, 2].
				mPlayOrder.add(i);
			}

		}
	}

	public void clearAll() {
		mAlbums.clear();
		mPlayOrder.clear();
		selected = -1;
	}

	public boolean isEmpty() {
		return (mAlbums.size() == 0);
	}

	// ----------------------------------------------
	// Selecting entrys
	// ----------------------------------------------

	public void selectNext() {
		if (isEmpty())
			return;

		selected++;

		// Wraps around: with 3 albums, position 2 goes to 0.
		selected %= mAlbums.size();
	}

	public void selectPrev() {
		if (isEmpty())
			return;

		if (selected != 0) {
			selected--;
		}
	}

	public void select(int index) {
		if (isEmpty())
			return;

		// Turns an album index into its position in the order. With order [2, 0, 1], select(0)
		// sets selected to 1. An index out of range keeps the old selection.
		selected = (index >= 0 && index < mAlbums.size()) ? mPlayOrder.indexOf(index) : selected;
	}

	public int getSelectedIndex() {

		if (isEmpty()) {
			selected = -1;
		}

		if (selected == -1 && !isEmpty()) {
			selected = 0;
		}

		return selected;
	}

	public int getOrderIndex(int albumIndex) {
		return isEmpty() ? -1 : mPlayOrder.indexOf(albumIndex);
	}

	/** Takes an album index, as the lists that show getAllAlbums() give it. */
	public void setSelectedIndex(int index) {
		select(index);
	}

	public Album getSelectedTrack() {
		int selectedTrack = getSelectedIndex();
		Album selectedEntry = null;
		if (selectedTrack != -1) {

			// Get trak position in array
			selectedTrack = mPlayOrder.get(selectedTrack);

			// entrys list is empty
			if (selectedTrack != -1) {
				selectedEntry = mAlbums.get(selectedTrack);
			}
		}

		return selectedEntry;
	}

	// ----------------------------------------------
	// Access
	// ----------------------------------------------

	public int size() {
		return (null == mAlbums) ? 0 : mAlbums.size();
	}

	public Album getTrack(int _i) {
		return mAlbums.get(_i);
	}

	public Album[] getAllTracks() {
		Album[] out = new Album[mAlbums.size()];
		mAlbums.toArray(out);
		return out;
	}

	public ArrayList<Album> getAllAlbums() {
		// Returns the live list, not a copy; getAllTracks returns an array copy instead.
		return mAlbums;
	}

	// ----------------------------------------------
	// Remove
	// ----------------------------------------------

	public void remove(int position) {
		if (mAlbums != null) {
			if (position < mAlbums.size() && position >= 0) {
				// A selection at or after the removed album's place in the order moves back by one.
				if (selected >= mPlayOrder.indexOf(position)) {
					// Decrement the current selected entry
					selected--;
				}

				// Example: albums [A, B, C], order [2, 0, 1], selected 0 (C). A sat at position 1,
				// so selected stays 0. The order drops the value 0 to give [2, 1] and then
				// renumbers it to [1, 0], so position 0 still gives C.
				mAlbums.remove(position);
				mPlayOrder.remove(Integer.valueOf(position));
				// Later albums move down by one in the order too.
				for (int i = 0; i < mPlayOrder.size(); i++) {
					if (mPlayOrder.get(i) > position) {
						mPlayOrder.set(i, mPlayOrder.get(i) - 1);
					}
				}
			}
		}

	}

	// ----------------------------------------------
	// Change playback order
	// ----------------------------------------------

	public void calculateOrder(boolean update) {

		if (mPlayOrder.isEmpty() || update) {
			int lastSelected = 0;
			if (!mPlayOrder.isEmpty()) {
				// lastSelected is the album index under the selection, so it survives the rebuild;
				// with order [2, 0, 1] and selected 1, it is 0.
				lastSelected = selected == -1 ? -1 : mPlayOrder.get(selected);
				mPlayOrder.clear();
			}

			for (int i = 0; i < size(); i++) {
				mPlayOrder.add(i, i);
			}

			if (mPlayCurrentMode == null) {
				mPlayCurrentMode = PlaylistPlaybackMode.NORMAL;
			}

			switch (mPlayCurrentMode) {
			case NORMAL:
			case REPEAT:
			case REPEAT_LIST:
				// In the identity order a position equals its album index, so the same album stays
				// selected.
				selected = lastSelected;
				break;
			case SHUFFLE:
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Before shuffle: "
									+ Arrays.toString(mPlayOrder.toArray()));
				}
				// Uses the default random source of Collections, so each call gives a new order.
				Collections.shuffle(mPlayOrder);

				// Finds where the remembered album landed in the shuffled order.
				selected = mPlayOrder.indexOf(lastSelected);

				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "After shuffle: "
									+ Arrays.toString(mPlayOrder.toArray()));
				}
				break;
			}

		}
	}

	public boolean isLastTrackOnList() {
		// Compares a position in the order, so in SHUFFLE mode this means last in play order, not
		// the last album in the list.
		return selected == size() - 1;
	}

	// ----------------------------------------------
	// Serialize management
	// ----------------------------------------------
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Only a null order is rebuilt; an order read from the stream is kept as it is.
		if (mPlayOrder == null) {
			if (Log.isLoggable(TAG, Log.DEBUG))
				Log.d(TAG, "mPlayOrder is NULL");

			mPlayOrder = new ArrayList<Integer>();
			calculateOrder(true);
		}
	}

	// ----------------------------------------------
	// Handlers to UI
	// ----------------------------------------------
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler with no arguments binds to the Looper of the thread that built this
			// Playlists, so that thread must have a Looper, and messages are handled on it.
			switch (msg.what) {
			case Const.LOADING_PLAYER:
				// Messages with no payload are ignored; obj must be a Playlists, or the cast
				// throws.
				if (null != msg.obj && null != mAlbums) {
					mAlbums = ((Playlists) msg.obj).getAllAlbums();
					getPlayerEngine().openPlaylist((Playlists) msg.obj);
					getPlayerEngine().play();
				}
				break;
			}
		}
	};
}
