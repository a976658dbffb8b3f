package com.velrelor.media;

import com.velrelor.entity.Playlists;

/**
 * Player commands. The application hands out an intent based proxy; PlayerEngineImpl is the
 * engine that plays.
 */
public interface PlayerEngine {

	public void play();

	public void stop();

	public void pause();

	public void prev();

	public void next();

	public void openPlaylist(Playlists playlist);

	public void skipTo(int pFlatIndex);

	public boolean isPlaying();

	public void setListener(PlayerEngineListener playerEngineListener);

	public Playlists getPlaylist();

	public void setPlaybackMode(Playlists.PlaylistPlaybackMode aMode);

	public Playlists.PlaylistPlaybackMode getPlaybackMode();

	/**
	 * Seeks this many seconds forward from the current position.
	 */
	public void forward(int aSeconds);

	public void rewind(int aSeconds);

	/**
	 * Seeks to this position in milliseconds.
	 */
	public void seekBarChange(int progress);
}
