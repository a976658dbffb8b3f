/*
 * Holds a name, url and cover, each a String set and read through its own pair of accessors with
 * no checks.
 */
package com.velrelor.entity;

/**
 * A video link scraped from a news page.
 */
public class News {
	private String name;
	private String url;
	private String cover;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}
}
