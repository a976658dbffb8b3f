/*
 * Keeps the queue of DownEngine downloads and the index of the one now active. next wraps around
 * to the start, remove keeps the index on the same engine, and stop pauses the active engine and
 * then empties the queue.
 */
package com.velrelor.entity;

import com.velrelor.down.DownEngine;

import java.util.ArrayList;

public class DownEntry {
	private ArrayList<DownEngine> mList = new ArrayList<DownEngine>();
	private int mCurrent = 0;

	// add
	public void addDownEngine(DownEngine _downEngine) {
		mList.add(_downEngine);
	}

	// set
	public void setDownEngines(ArrayList<DownEngine> _downEngines) {
		mList = _downEngines;
	}

	// get
	public ArrayList<DownEngine> getDownEngines() {
		return mList;
	}

	public DownEngine getCurrentEngine() {
		return isEmpty() ? null : mList.get(mCurrent);
	}

	public DownEngine getEngine(int position) {
		return mList.get(position);
	}

	public int getCurrentIndex() {
		return mCurrent;
	}

	/***
	 * 获取下载列表的大小
	 * 
	 * @return
	 */
	public int getSize() {
		return null == mList ? 0 : mList.size();
	}

	/**
	 * There is no range check, so an index outside 0 to size-1 makes getCurrentEngine throw.
	 */
	public void setCurrent(int position) {
		mCurrent = position;
	}

	public void next() {
		if (!isEmpty()) {
			mCurrent++;
			// Wraps around: with 3 engines, index 2 becomes 3 % 3 = 0.
			mCurrent %= mList.size();
		}
	}

	public boolean isEmpty() {
		return null == mList || mList.size() == 0;
	}

	public void remove(int position) {
		if (!isEmpty()) {
			DownEngine de = getCurrentEngine();
			mList.remove(position);
			if (null != de) {
				// Finds where the current engine moved to; when it was the one removed, indexOf
				// gives -1 and the index resets to 0.
				mCurrent = mList.indexOf(de);
				mCurrent = mCurrent >= 0 ? mCurrent : 0;
			}
		}
	}

	/***
	 * 停止
	 */
	public void stop() {
		if (getDownEngines().size() > 0) {
			// Only the current engine is paused before clear drops every engine.
			mList.get(mCurrent).pause();
			mList.clear();
			mCurrent = 0;
		}
	}
}
