package com.velrelor.entity;

import java.util.ArrayList;

/**
 * The exclusive page: cover-flow books and category grid; either may be null.
 */
public class Contains {
	private ArrayList<Book> books;// cover flow
	private ArrayList<Category> categorys;// category grid

	public ArrayList<Book> getBooks() {
		return books;
	}

	public void setBooks(ArrayList<Book> books) {
		this.books = books;
	}

	public ArrayList<Category> getCategorys() {
		return categorys;
	}

	public void setCategorys(ArrayList<Category> categorys) {
		this.categorys = categorys;
	}
}
