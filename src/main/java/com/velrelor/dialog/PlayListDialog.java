package com.velrelor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.velrelor.VelrelorApplication;
import com.velrelor.adapter.PlayListAdapter;
import com.velrelor.app.faguhw.R;
import com.velrelor.entity.Album;
import com.velrelor.entity.Playlists.PlaylistPlaybackMode;
import com.velrelor.media.PlayerEngine;

import java.util.ArrayList;

/**
 * The playing list: a row tap plays that album, the mode image steps through the playback modes.
 * Nothing in it posts to the handler it is given.
 */
public class PlayListDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {

	/** Mode icons in the order of PlaylistPlaybackMode. */
	private static final int[] MODE_ICONS = { R.drawable.mode_orderplay, R.drawable.mode_randplay,
			R.drawable.mode_repeatone, R.drawable.mode_repeatlist };

	private int mLayout;
	private ListView mListView;
	private ImageView mPlayMode;
	private PlayListAdapter mAdapter;
	private ArrayList<Album> mList;
	private int mIndex = -1;

	public PlayListDialog(Activity context, Activity activity, int theme, int layout, Handler handler) {
		super(context, theme);
		mLayout = layout;
		mAdapter = new PlayListAdapter(context, activity);
	}

	private PlayerEngine getPlayerEngine() {
		return VelrelorApplication.getInstance().getPlayerEngineInterface();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mLayout);
		mListView = (ListView) findViewById(R.id.listview_playlist);
		mPlayMode = (ImageView) findViewById(R.id.imgView_playmode);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setSelection(mIndex);
		mPlayMode.setOnClickListener(this);
		mPlayMode.setImageResource(MODE_ICONS[getPlayerEngine().getPlaybackMode().ordinal()]);
	}

	public void setList(ArrayList<Album> list) {
		mList = list;
		mAdapter.setList(list);
	}

	/**
	 * Scrolls to the selected track when the dialog shows; the adapter marks it.
	 */
	public void setIndex() {
		mIndex = mList.indexOf(getPlayerEngine().getPlaylist().getSelectedTrack());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// as OffLineFragment does: works before PlayerService runs, as skipTo would not
		getPlayerEngine().getPlaylist().setSelectedIndex(position);
		getPlayerEngine().play();
		dismiss();
	}

	@Override
	public void onClick(View v) {
		PlaylistPlaybackMode[] modes = PlaylistPlaybackMode.values();
		getPlayerEngine().setPlaybackMode(modes[(getPlayerEngine().getPlaybackMode().ordinal() + 1) % modes.length]);
		mPlayMode.setImageResource(MODE_ICONS[getPlayerEngine().getPlaybackMode().ordinal()]);
	}
}
