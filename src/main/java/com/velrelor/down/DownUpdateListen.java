/*
 * Callbacks that report download progress, completion and a halt, by list position.
 */
package com.velrelor.down;

public interface DownUpdateListen {
	public void updateProgress(int mPosition);//下载进度
	public void finish(int mPosition);//下载完成
	public void downHold(boolean isDownHold);//下载出现异常，直接挂起
}
