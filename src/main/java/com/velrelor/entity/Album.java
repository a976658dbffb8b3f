package com.velrelor.entity;

import com.velrelor.VelrelorApplication;
import com.velrelor.down.DownMode;

/**
 * One chapter of a Book, with its download and playback state.
 */
public class Album {
	private int id;
	private String name;
	private int period;// length in seconds
	private int sort;
	private String volume;// file name under the CDN mp3 header
	private Book book;
	private String url;// stream address or local file
	private long fileSize;
	private long readSize;
	private DownMode status;
	private int progress;// percent
	private boolean isNext;// go on with the next download
	private int startPosition;// resume point in seconds
	private boolean tag;// picked for download

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public Book getBook() {
		return book;
	}

	public void setBook(Book book) {
		this.book = book;
	}

	/**
	 * A chapter from the server carries no address: it is the CDN mp3 header followed by its
	 * volume.
	 */
	public String getUrl() {
		if (url == null && volume != null) {
			return VelrelorApplication.getCDNHeader().getMp3Header() + volume;
		}
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getReadSize() {
		return readSize;
	}

	public void setReadSize(long readSize) {
		this.readSize = readSize;
	}

	public DownMode getStatus() {
		return status;
	}

	public void setStatus(DownMode status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean getIsNext() {
		return isNext;
	}

	public void setIsNext(boolean isNext) {
		this.isNext = isNext;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	public boolean getTag() {
		return tag;
	}

	public void setTag(boolean tag) {
		this.tag = tag;
	}

	public int getDuration() {
		return period;
	}
}
