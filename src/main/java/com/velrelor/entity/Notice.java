/*
 * Holds the notice text, which can be set and read, and a create_time that can only be set.
 */
package com.velrelor.entity;

/**
 * The server's notice to the users.
 */
public class Notice {
	private String content;
	private int create_time;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}
}
