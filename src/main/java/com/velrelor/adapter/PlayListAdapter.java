/*
 * Shows the player's playlist of Album entries as numbered rows and highlights the row of the
 * track the player engine has selected. Each getView call asks the application-wide PlayerEngine
 * for the selected track and whether it is playing, so the highlight follows the engine and not
 * adapter state. Rows are reused through a ViewHolder kept in the view's tag.
 */
package com.velrelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrelor.VelrelorApplication;
import com.velrelor.app.faguhw.R;
import com.velrelor.entity.Album;
import com.velrelor.media.PlayerEngine;

public class PlayListAdapter extends VelrelorAdapter<Album> {

	private LayoutInflater mInflater;
	/**
	 * Position of the selected track in mList, worked out again on every getView call; it is -1
	 * when the track is absent, so no row matches.
	 */
	private int mCurrentIndex = -1;
	
	public PlayListAdapter(Context context, Activity activity) {
		super(context, activity);
		mInflater = LayoutInflater.from(context);
	}
	
	private PlayerEngine getPlayerEngine(){
		return VelrelorApplication.getInstance().getPlayerEngineInterface();
	}
	
	class ViewHolder {
		TextView title;
		TextView index;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Album album = getPlayerEngine().getPlaylist().getSelectedTrack();
	   	// indexOf compares with equals; when the selected track is not in mList the result is -1
	   	// and every row takes the plain branch.
	   	mCurrentIndex = mList.indexOf(album);
	   	ViewHolder holder; 
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_playlist, null);
			holder.index = (TextView)convertView.findViewById(R.id.txtview_index_playlist);
			holder.title = (TextView)convertView.findViewById(R.id.txtview_title_playlist);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are numbered from one, so position 0 shows "1".
		holder.index.setText(""+(position + 1));
		holder.title.setText(mList.get(position).getName());
		if(position == mCurrentIndex){
			holder.index.setText("");
			boolean isPlay = getPlayerEngine().isPlaying();
			// The icon is picked from the engine's playing state at bind time, so it only changes
			// when the list is redrawn.
			Drawable drawable = mContext.getResources().getDrawable(isPlay ? R.drawable.icon_play_playlist : R.drawable.icon_pause_playlist);
			// Sizes the icon as a square as tall as the title text, e.g. 16 by 16 for a 16-pixel
			// text size.
			drawable.setBounds(0, 0, (int)holder.title.getTextSize(), (int)holder.title.getTextSize());
			holder.index.setCompoundDrawables(drawable, null, null, null);
			holder.title.setTextColor(mContext.getResources().getColor(R.color.Orange));
			holder.index.setTextColor(mContext.getResources().getColor(R.color.Orange));
		}else{
			// Recycled views must have the highlight undone here, or a reused row would keep the
			// orange colour and the icon.
			holder.title.setTextColor(mContext.getResources().getColorStateList(R.drawable.textview_style));
			holder.index.setCompoundDrawables(null, null, null, null);
			holder.index.setTextColor(mContext.getResources().getColorStateList(R.drawable.textview_style));
		}
		return convertView;
	}

}
