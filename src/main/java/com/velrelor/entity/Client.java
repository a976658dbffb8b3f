package com.velrelor.entity;

/**
 * The newest client version, for the update check.
 */
public class Client {
	private int id;
	private String content;// release notes
	private String url;// download address
	private String version;
	private int create_time;

	public void setId(int id) {
		this.id = id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}
}
