package com.velrelor.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.velrelor.entity.Album;
import com.velrelor.entity.Playlists;

/**
 * Plays the selected album of the opened playlist with a MediaPlayer. Commands come from the main
 * thread and the MediaPlayer is built there, so every listener call is made on the main thread.
 */
public class PlayerEngineImpl implements PlayerEngine, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

	private MediaPlayer mPlayer;
	// the album loaded into mPlayer
	private Album mAlbum;
	private boolean mPrepared = false;
	private Playlists mPlaylist;
	private PlayerEngineListener mListener;
	private Handler mHandler;

	/** Reports the elapsed seconds once a second while playing. */
	private Runnable mProgress = new Runnable() {
		@Override
		public void run() {
			mListener.onTrackProgress(mPlayer.getCurrentPosition() / 1000);
			mHandler.postDelayed(this, 1000);
		}
	};

	public PlayerEngineImpl(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	/**
	 * Resumes the loaded album, or loads the selected one and starts it at its saved position
	 * once prepared; nothing plays when onTrackStart says no.
	 */
	@Override
	public void play() {
		if (mPlaylist == null || mPlaylist.getSelectedTrack() == null || !mListener.onTrackStart()) {
			return;
		}
		Album album = mPlaylist.getSelectedTrack();
		if (album != mAlbum) {
			release();
			mAlbum = album;
			mPlayer = new MediaPlayer();
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setOnBufferingUpdateListener(this);
			try {
				mPlayer.setDataSource(album.getUrl());
				mPlayer.prepareAsync();
			} catch (Exception e) {
				onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				return;
			}
			mListener.onTrackChanged(album);
		} else if (mPrepared && !mPlayer.isPlaying()) {
			start();
		}
	}

	private void start() {
		mPlayer.start();
		mHandler.removeCallbacks(mProgress);
		mHandler.post(mProgress);
	}

	private void release() {
		mHandler.removeCallbacks(mProgress);
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = null;
		mAlbum = null;
		mPrepared = false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		mp.seekTo(mAlbum.getStartPosition() * 1000);
		start();
	}

	/** REPEAT plays the album again, REPEAT_LIST goes on past the end, the others stop there. */
	@Override
	public void onCompletion(MediaPlayer mp) {
		mAlbum.setStartPosition(0);
		switch (mPlaylist.getPlaylistPlaybackMode()) {
		case REPEAT:
			release();
			play();
			return;
		case REPEAT_LIST:
			break;
		default:
			if (mPlaylist.isLastTrackOnList()) {
				stop();
				return;
			}
		}
		next();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		release();
		mListener.onTrackStreamError();
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		mListener.onTrackBuffering(percent);
	}

	@Override
	public void stop() {
		release();
		mListener.onTrackStop();
	}

	@Override
	public void pause() {
		if (isPlaying()) {
			mPlayer.pause();
			mHandler.removeCallbacks(mProgress);
			mListener.onTrackPause();
		}
	}

	@Override
	public void prev() {
		// the service may be asked to move on before any playlist was opened
		if (mPlaylist != null) {
			mPlaylist.selectPrev();
			play();
		}
	}

	@Override
	public void next() {
		if (mPlaylist != null) {
			mPlaylist.selectNext();
			play();
		}
	}

	@Override
	public void openPlaylist(Playlists playlist) {
		mPlaylist = playlist;
	}

	@Override
	public void skipTo(int pFlatIndex) {
		mPlaylist.select(pFlatIndex);
		play();
	}

	@Override
	public boolean isPlaying() {
		return mPrepared && mPlayer.isPlaying();
	}

	@Override
	public void setListener(PlayerEngineListener playerEngineListener) {
		mListener = playerEngineListener;
	}

	@Override
	public Playlists getPlaylist() {
		return mPlaylist;
	}

	@Override
	public void setPlaybackMode(Playlists.PlaylistPlaybackMode aMode) {
		mPlaylist.setPlaylistPlaybackMode(aMode);
	}

	@Override
	public Playlists.PlaylistPlaybackMode getPlaybackMode() {
		return mPlaylist.getPlaylistPlaybackMode();
	}

	@Override
	public void forward(int aSeconds) {
		if (mPrepared) {
			mPlayer.seekTo(Math.min(mPlayer.getCurrentPosition() + aSeconds * 1000, mPlayer.getDuration()));
		}
	}

	@Override
	public void rewind(int aSeconds) {
		if (mPrepared) {
			mPlayer.seekTo(Math.max(mPlayer.getCurrentPosition() - aSeconds * 1000, 0));
		}
	}

	@Override
	public void seekBarChange(int progress) {
		if (mPrepared) {
			mPlayer.seekTo(progress);
		}
	}
}
