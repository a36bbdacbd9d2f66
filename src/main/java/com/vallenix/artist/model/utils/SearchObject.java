package com.vallenix.artist.model.utils;

/**
 * Pagination details of a list response: the current page and the number of pages.
 */
public class SearchObject {

	/**
	 * Both stay 0 until a response sets them.
	 */
	private int currentPage;
	private int totalPages;

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}
}
