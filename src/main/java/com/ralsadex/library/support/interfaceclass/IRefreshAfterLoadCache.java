/*
 * Decides whether a network refresh should follow a successful cache load.
 */
package com.ralsadex.library.support.interfaceclass;

public interface IRefreshAfterLoadCache {
	/**
	 * 正常获取缓存后，是否需要发起网络更新.
	 * @return true:需要更新，false:无需更新
	 */
	public boolean refreshAfterLoadCache();
}
