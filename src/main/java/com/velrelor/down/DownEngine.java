/*
 * Runs the download of one album. A caller sets the album and a FinalHttp callback and then calls
 * startLoad. If the album's status is WAIT or START, it downloads to a file whose name comes from
 * hashes. For any other status it tells the shared DownManager to go on to the next load. The
 * handle is kept so that pause or stopLoad can halt the transfer.
 */
package com.velrelor.down;

import com.velrelor.VelrelorApplication;
import com.velrelor.entity.Album;
import com.velrelor.http.API;
import com.velrelor.manager.DownManager;
import com.velrelor.manager.FileManager;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class DownEngine {
	private Album mAlbum;
	private FinalHttp mFinalHttp;
	private AjaxCallBack<File> mAjaxCallBack;
	private HttpHandler<?> mHandler;
	private boolean mTag = true;

	/**
	 * Set this before startLoad, which passes the callback to the download as it stands then;
	 * setting it again later does not change a download that is already running.
	 */
	public void setCallBack(AjaxCallBack<File> callBack) {
		this.mAjaxCallBack = callBack;
	}

	/***
	 * 暂停
	 */
	public void pause() {
		if (mHandler != null)
			mHandler.stop();
	}

	/***
	 * 专辑
	 * 
	 * @param ablum
	 */
	public void setAlbum(Album ablum) {
		mAlbum = ablum;
	}

	/***
	 * 开始下载
	 */
	public void startLoad() {
		if (null != mAlbum) {
			if (mAlbum.getStatus() == DownMode.WAIT
					|| mAlbum.getStatus() == DownMode.START) {
				FinalHttp finalHttp = new FinalHttp();
				// The folder name is the hashCode of the book name, so "abc" gives 96354, and a
				// negative hash keeps its minus sign. The file name comes from the hash of the
				// URL, so one URL always gives the same path.
				String albumDir = API.DOWN_FILEDIR + "/"
						+ String.valueOf(mAlbum.getBook().getName().hashCode());
				String albumName = String.valueOf(mAlbum.getUrl().hashCode())
						+ ".ibo";
				String target = FileManager.getFile(albumDir, albumName)
						.getAbsolutePath();
				mHandler = finalHttp.download(mAlbum.getUrl(), target, true,
						mAjaxCallBack);
			} else {
				DownManager mDownManager = VelrelorApplication.getDownManager();
				mDownManager.nextLoad();
				if(mDownManager.getDownEntrys().getCurrentIndex() == mDownManager.getDownEntrys().getSize()){
				}
			}
		}
	}

	/***
	 * 停止加载
	 */
	public void stopLoad() {
		if (mHandler != null) {
			mHandler.stop();
		}
	}

	/***
	 * 获取专辑
	 */
	public Album getAlbum() {
		return mAlbum;
	}

	/***
	 * 设置是否继续下载下一个资源
	 */
	public void setTag(boolean mTag) {
		this.mTag = mTag;
	}

	/***
	 * 获取状态
	 * 
	 * @return
	 */
	public boolean getTag() {
		return mTag;
	}
}
