package com.ralsadex.library.support.interfaceclass;

/**
 * 实现该接口，提供获取结果的方法
 * 
 */
public interface IResult {
	/**
	 * Whether this result get from cache.
	 * 
	 * @return true if the result comes from cache.
	 */
	boolean isCache();

	/**
	 * The flag to mark the request has no more
	 * 
	 * @return yes or no to indicate the request has no more
	 */
	boolean noMore();

	/**
	 * The paging index is used for next/previous request.
	 * 
	 * @return An array of paging index.
	 */
	String[] pagingIndex();

	/**
	 * Whether the request is expired.
	 * 
	 */
	boolean expired();
}
