/*
 * Holds one catalogue section: its id, name, cover, a Uri, the books it contains, and the same
 * four price and cash periods that Book carries. Getters and setters only read or write the
 * fields. Unlike Book it does not implement Serializable, and its uri field is an Android type.
 */
package com.velrelor.entity;

import android.net.Uri;

import java.util.ArrayList;

public class Category {
	private int id;//栏目id
	private int cash;// 是否是会员栏目，1 是0 否
	private Uri uri; 
	private String name;//栏目名称
	private String cover;
	/**
	 * setBooks stores the given list itself and getBooks returns that same list, so a change made
	 * through either reference shows in the other. The field stays null until it is set.
	 */
	private ArrayList<Book> books;

	private int price_month;// 一月的钱
	private int price_season;// 一季的钱
	private int price_year;// 一年的钱
	private int price_lifetime;// 一生的钱

	/**
	 * The cash_ values pair with the price_ periods above; nothing here checks that they agree.
	 */
	private int cash_month;
	private int cash_season;
	private int cash_year;
	private int cash_lifetime;
	
	/**
	 * Returns the raw int; the 1/0 meaning noted on the field is not enforced, so other values
	 * pass through.
	 */
	public int getCash() {
		return cash;
	}

	public void setCash(int cash) {
		this.cash = cash;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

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

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public ArrayList<Book> getBooks() {
		return books;
	}

	public void setBooks(ArrayList<Book> books) {
		this.books = books;
	}

	public int getPrice_month() {
		return price_month;
	}

	public void setPrice_month(int price_month) {
		this.price_month = price_month;
	}

	public int getPrice_season() {
		return price_season;
	}

	public void setPrice_season(int price_season) {
		this.price_season = price_season;
	}

	public int getPrice_year() {
		return price_year;
	}

	public void setPrice_year(int price_year) {
		this.price_year = price_year;
	}

	public int getPrice_lifetime() {
		return price_lifetime;
	}

	public void setPrice_lifetime(int price_lifetime) {
		this.price_lifetime = price_lifetime;
	}

	public int getCash_month() {
		return cash_month;
	}

	public void setCash_month(int cash_month) {
		this.cash_month = cash_month;
	}

	public int getCash_season() {
		return cash_season;
	}

	public void setCash_season(int cash_season) {
		this.cash_season = cash_season;
	}

	public int getCash_year() {
		return cash_year;
	}

	public void setCash_year(int cash_year) {
		this.cash_year = cash_year;
	}

	public int getCash_lifetime() {
		return cash_lifetime;
	}

	public void setCash_lifetime(int cash_lifetime) {
		this.cash_lifetime = cash_lifetime;
	}

}
