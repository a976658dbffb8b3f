/*
 * EForward skips and seeks ahead; ERewind skips and seeks back.
 */
package com.velrelor.media;

public enum SeekToMode {
	EForward, ERewind
}
