/*
 * Carries the status flags of a controller result: expired, from cache, and no more data. The
 * flags are set through plain setters and read back through the IResult methods.
 */
package com.ralsadex.usercare.business.bean;

import com.ralsadex.library.support.interfaceclass.IResult;

import java.io.Serializable;

/**
 * Controller 返回基本接口格式
 *
 */
public class ResultBean implements IResult,Serializable {

	private static final long serialVersionUID = 1949545885361130776L;

	/**
	 * 结果是否过期
	 */
	private boolean _expired;
	/**
	 * 是否无更多数据
	 */
	private boolean _noMore;
	/**
	 * 结果是否来自缓存
	 */
	private boolean cache;
	/**
	 * Returns the value last passed to setExpired, or false if it was never called.
	 */
	@Override
	public boolean expired() {
		return this._expired;
	}

	public void setCache(boolean cache) {
		this.cache = cache;

	}

	public void setExpired(boolean expired) {
		this._expired = expired;

	}

	public void setNoMore(boolean noMore) {
		this._noMore = noMore;
	}

	@Override
	public boolean isCache() {
		return this.cache;
	}

	@Override
	public boolean noMore() {
		return this._noMore;
	}

	/**
	 * Provides no paging index, so every caller receives null.
	 */
	@Override
	public String[] pagingIndex() {
		return null;
	}

}
