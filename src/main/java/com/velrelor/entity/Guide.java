package com.velrelor.entity;

import java.util.ArrayList;

/**
 * The recommend page's rotation slides, one Book each.
 */
public class Guide {
	private ArrayList<Book> books;

	public ArrayList<Book> getBooks() {
		return books;
	}

	public void setBooks(ArrayList<Book> books) {
		this.books = books;
	}
}
