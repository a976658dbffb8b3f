package com.velrelor.media;

import com.velrelor.entity.Album;

/**
 * Player events, delivered on the main thread.
 */
public interface PlayerEngineListener {

	public void onTrackChanged(Album album);

	/**
	 * Asked before a track starts; false keeps it from playing.
	 */
	public boolean onTrackStart();

	public void onTrackBuffering(int percent);

	/**
	 * @param seconds elapsed in the track
	 */
	public void onTrackProgress(int seconds);

	public void onTrackPause();

	public void onTrackStop();

	public void onTrackStreamError();
}
