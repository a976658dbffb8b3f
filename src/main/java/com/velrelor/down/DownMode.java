/*
 * Lists the download states that DownEngine checks before it starts a download.
 */
package com.velrelor.down;

public enum DownMode {
	START, LOADING, PAUSE, FINISH, ERROR, WAIT, NEXT
}
