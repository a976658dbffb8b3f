/*
 * Holds two strings, mp3Header and imageHeader, each with a plain getter and setter and no
 * validation; a value that was never set is null.
 */
package com.velrelor.entity;

public class CDNEntity {
	
	private String mp3Header;
	private String imageHeader;
	public String getImageHeader() {
		return imageHeader;
	}
	public void setImageHeader(String imageHeader) {
		this.imageHeader = imageHeader;
	}
	public String getMp3Header() {
		return mp3Header;
	}
	public void setMp3Header(String mp3Header) {
		this.mp3Header = mp3Header;
	}
	
}
