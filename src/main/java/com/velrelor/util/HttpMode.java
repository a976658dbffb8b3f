/*
 * Lists the four methods that HttpConnectionUtil.call() switches on.
 */
package com.velrelor.util;

public enum HttpMode {
	GET, POST, PUT, DELETE;
}
