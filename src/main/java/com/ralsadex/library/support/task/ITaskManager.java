package com.ralsadex.library.support.task;

/**
 * 任务管理接口，实现该接口，提供多任务管理功能。
 * 
 */
public interface ITaskManager {

	/**
	 * 添加异步任务
	 * 
	 * @param task
	 */
	void addTask(WorkTask task);

	/**
	 * 移除异步任务
	 * 
	 * @param taskTag
	 *            任务标识，注意，该标识，需要继承类控制，不允许为空或空白字符
	 * @param cancelIfRunning
	 *            任务是否立即终止执行
	 */
	void removeTask(String taskTag, boolean cancelIfRunning);

	/**
	 * 移除所有异步任务
	 * 
	 * @param cancelIfRunning
	 *            任务是否立即终止执行
	 */
	void removeAllTask(boolean cancelIfRunning);

	/**
	 * 返回指定任务标识的任务数量
	 * 
	 * @param taskTag
	 */
	int getTaskCount(String taskTag);
}
