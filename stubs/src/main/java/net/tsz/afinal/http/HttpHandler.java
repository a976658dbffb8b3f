package net.tsz.afinal.http;

/**
 * Replacement of the afinal library (net.tsz.afinal), which can't be had: the handle of a running
 * transfer. stop() makes the transfer end after its current block.
 */
public class HttpHandler<T> {
	protected volatile boolean mIsStop = false;

	public void stop() {
		mIsStop = true;
	}
}
