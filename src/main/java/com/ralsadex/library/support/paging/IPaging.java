/*
 * Describes a serializable paging state that holds next and previous page tokens, reports whether
 * updating or refreshing is allowed, and processes loaded data.
 */
package com.ralsadex.library.support.paging;

import java.io.Serializable;

public interface IPaging<T extends Serializable, Ts extends Serializable> extends Serializable {
	/**
	 * @return A token the next request uses.
	 */
	String getNextPage();

	String getPreviousPage();

	boolean canUpdate();

	boolean canRefresh();

	IPaging<T, Ts> newInstance();

	void setPage(String next, String previous);

	void processData(Ts data, T forward, T backward);
}
