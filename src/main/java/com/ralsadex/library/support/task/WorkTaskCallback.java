/*
 * Receives a work task's start preparation, success result, failure exception and completion.
 */
package com.ralsadex.library.support.task;

public interface WorkTaskCallback {

	void onSuccess(Object result);

	void onFailure(TaskException taskException);

	void onCompleted();
	
	/**
	 * 
	 * 准备启动。
	 * 
	 */
	void onPrepareStart();
}
