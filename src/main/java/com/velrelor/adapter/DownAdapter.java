/*
 * Binds download engines to the rows of a download list and turns row taps into download control.
 * getView fills each row from the engine's album and wires up a remove button and a start/pause
 * button. Those buttons change the album status, call the shared download manager and post
 * messages to the UI handler given by setHandler. updateProgress repaints one visible row in place
 * through the list view given by setListView, so both setters must be called before rows are
 * tapped or progress arrives. The current index and the engines come from the application-wide
 * download entry.
 */
package com.velrelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrelor.VelrelorApplication;
import com.velrelor.app.faguhw.R;
import com.velrelor.down.DownEngine;
import com.velrelor.down.DownMode;
import com.velrelor.entity.Album;
import com.velrelor.entity.DownEntry;
import com.velrelor.manager.DownManager;
import com.velrelor.util.Const;

public class DownAdapter extends VelrelorAdapter<DownEngine> {
	private DownManager mDownManager;
	private ListView mListView;
	private Handler mUiHandler;

	public void setHandler(Handler handler) {
		this.mUiHandler = handler;
	}

	public DownAdapter(Context context, Activity activity) {
		super(context, activity);
		mDownManager = VelrelorApplication.getDownManager();
	}

	/**
	 * The entry is fetched from the application on each call instead of being held in a field.
	 */
	public DownEntry getDownEntry() {
		return VelrelorApplication.getInstance().getDownEntry();
	}

	public void setListView(ListView listview) {
		mListView = listview;
	}

	/**
	 * Caches the row's child views in the view's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView remove;
		TextView title;
		TextView progress;
		ImageView hold;
		ProgressBar progressBar;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_down, null);
			holder.hold = (ImageView) convertView
					.findViewById(R.id.imgView_down);
			holder.remove = (ImageView) convertView
					.findViewById(R.id.imgView_remove);
			holder.title = (TextView) convertView.findViewById(R.id.title_down);
			holder.progress = (TextView) convertView
					.findViewById(R.id.txtView_progress);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progress_down);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		Album album = mList.get(position).getAlbum();

		holder.title.setText(album.getName());
		holder.progressBar.setProgress(album.getProgress());
		DownMode downMode = album.getStatus();

		// Only START shows a percentage. PAUSE and WAIT replace it with a status string, while the
		// bar still shows the stored progress.
		switch (downMode) {
		case START:
			holder.progress.setText(album.getProgress() + "%");
			break;
		case PAUSE:
			holder.progress.setText(mActivity.getResources().getString(
					R.string.down_pause));
			break;
		case WAIT:
			holder.progress.setText(mActivity.getResources().getString(
					R.string.down_wait));
			break;
		}
		holder.remove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removal runs in a fixed order. It raises the application's removing flag, clears
				// the current album's next flag, and pauses the engine if this row is the active
				// one. Only then does it post DOWN_REMOVE with the row position 100 ms later, so
				// the pause is issued before the removal message is handled.
				VelrelorApplication.mIsRemoving = true;
				getDownEntry().getCurrentEngine().getAlbum().setIsNext(false);
				if (position == getDownEntry().getCurrentIndex()) {
					getDownEntry().getCurrentEngine().pause();
				}
				mUiHandler.sendMessageDelayed(mUiHandler.obtainMessage(
						Const.DOWN_REMOVE, position), 100);
			}
		});
		setDownButtonStyle(holder.hold, album.getStatus());
		final ImageView holderView = holder.hold;
		holderView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The active row flips its own status. START becomes PAUSE and stops loading,
				// while PAUSE or WAIT becomes START and restarts the current engine. The new
				// status is then saved and the row is repainted through updateProgress.
				boolean isNow = (position == getDownEntry().getCurrentIndex());
				if (isNow) {
					DownMode mode = getDownEntry().getCurrentEngine()
							.getAlbum().getStatus();
					Album sAlbum = getDownEntry().getCurrentEngine().getAlbum();
					sAlbum.setIsNext(true);
					switch (mode) {
					case START:
						mode = DownMode.PAUSE;
						sAlbum.setStatus(mode);
						mDownManager.pauseLoad();
						break;
					case PAUSE:
						mode = DownMode.START;
						sAlbum.setStatus(mode);
						mDownManager.getDownEntrys().getCurrentEngine()
								.startLoad();
						break;
					case WAIT:
						mode = DownMode.START;
						sAlbum.setStatus(mode);
						mDownManager.getDownEntrys().getCurrentEngine()
								.startLoad();
						break;
					}
					mDownManager.updateStatus(sAlbum.getId(), mode);
					updateProgress(position, sAlbum.getProgress());
				} else {
					// For any other row, the outcome depends on the active engine's status. While
					// that engine is START, this row only toggles between WAIT and PAUSE, and a
					// START row stays START. Otherwise this row becomes START, is made the current
					// entry and loading begins. Example: with the active engine paused, tapping
					// row 2 sets row 2 to START and the current index to 2.
					DownMode mode = getDownEntry().getCurrentEngine()
							.getAlbum().getStatus();
					Album sAlbum = getDownEntry().getEngine(position)
							.getAlbum();
					sAlbum.setIsNext(true);
					DownMode cMode = sAlbum.getStatus();
					switch (mode) {
					case START:
						if (cMode == DownMode.WAIT) {
							cMode = DownMode.PAUSE;
						} else if (cMode == DownMode.PAUSE) {
							cMode = DownMode.WAIT;
						}
						sAlbum.setStatus(cMode);
						break;
					case PAUSE:
						cMode = DownMode.START;
						sAlbum.setStatus(cMode);
						getDownEntry().setCurrent(position);
						mDownManager.beginLoad();
						break;
					case WAIT:
						cMode = DownMode.START;
						sAlbum.setStatus(cMode);
						getDownEntry().setCurrent(position);
						mDownManager.beginLoad();
						break;
					}
					// The status is saved by album id, and only this row's button is restyled; its
					// text is left to later updates.
					mDownManager.updateStatus(sAlbum.getId(), cMode);
					setDownButtonStyle(holderView, cMode);
				}
			}
		});

		return convertView;
	}

	/**
	 * Repaints one row without rebinding the whole list. It returns early for an empty entry or
	 * for a position at or beyond the entry's size.
	 */
	public void updateProgress(final int position, int progress) {
		if (getDownEntry().getSize() == 0
				|| position >= getDownEntry().getSize()) {
			return;
		}
		// Visible children are indexed from the first visible position: with first visible 3,
		// position 5 maps to child 2. Rows above the screen give a negative offset and are
		// skipped, and rows below the screen give no child.
		int firstVisiblePosition = mListView.getFirstVisiblePosition();
		// 如果要下载的项目在显示的范围内，则更新他的数据
		if (position - firstVisiblePosition >= 0) {
			View mUpView = mListView.getChildAt(position - firstVisiblePosition);
			if (mUpView != null) {
				// Views without a holder tag were not built by getView, so they are left alone.
				if (mUpView.getTag() == null) {
					return;
				}
				ViewHolder holder = (ViewHolder) mUpView.getTag();
				holder.progressBar.setProgress(progress);
				switch (getDownEntry().getEngine(position).getAlbum()
						.getStatus()) {
				case START:
					holder.progress.setText(progress + "%");
					break;
				case PAUSE:
					holder.progress.setText(mActivity.getResources().getString(
							R.string.down_pause));
					break;
				case WAIT:
					holder.progress.setText(mActivity.getResources().getString(
							R.string.down_wait));
					break;
				}
				if (getDownEntry().getSize() > 0) {
					setDownButtonStyle(holder.hold, getDownEntry().getEngine(
							position).getAlbum().getStatus());
				}
			}

		}
	}

	/**
	 * Maps a status to the button drawable, falling back to the wait drawable for any status
	 * without a case.
	 */
	private void setDownButtonStyle(ImageView button, DownMode status) {
		int resId = R.drawable.down_loading_wait;
		switch (status) {
		case START:
			resId = R.drawable.down_loading_start;
			break;
		case PAUSE:
			resId = R.drawable.down_loading_pause;
			break;
		case WAIT:
			resId = R.drawable.down_loading_wait;
			break;
		}
		button.setBackgroundResource(resId);
	}

	/**
	 * With isStarted set true, the active row gets the pause drawable and every other row gets the
	 * wait drawable, whatever the album status.
	 */
	public void setHoldButton(int position, ImageView button) {
		boolean isStarted = true;
		if (position == getDownEntry().getCurrentIndex()) {
			button.setBackgroundResource(isStarted ? R.drawable.down_loading_pause
					: R.drawable.down_loading_start);
		} else {
			button.setBackgroundResource(R.drawable.down_loading_wait);
		}
	}

}
