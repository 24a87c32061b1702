package telleRa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds six concurrent maps keyed by String. The fields are public, and the setters store the
 * given map itself, so every holder shares one instance.
 */
public class TaskData {
	public ConcurrentHashMap<String, TranTaskStats> task;
	public ConcurrentHashMap<String, ArrayList<TaskStatistics>> urls;
	public ConcurrentHashMap<String, Boolean> errorCode;
	/**
	 * Only the outer map is concurrent. Each inner HashMap needs its own locking if more than one
	 * thread touches it.
	 */
	public ConcurrentHashMap<String, HashMap<String, StatResult>> task_error;
	public ConcurrentHashMap<String, HashMap<String, TaskStat>> over5;
	public ConcurrentHashMap<String, ArrayList<Long>> pageOffset;
	
	/**
	 * @return the task
	 */
	public ConcurrentHashMap<String, TranTaskStats> getTask() {
		return task;
	}
	/**
	 * @param task the task to set
	 */
	public void setTask(ConcurrentHashMap<String, TranTaskStats> task) {
		this.task = task;
	}
	/**
	 * @return the urls
	 */
	public ConcurrentHashMap<String, ArrayList<TaskStatistics>> getUrls() {
		return urls;
	}
	/**
	 * @param urls the urls to set
	 */
	public void setUrls(ConcurrentHashMap<String, ArrayList<TaskStatistics>> urls) {
		this.urls = urls;
	}
	/**
	 * @return the errorCode
	 */
	public ConcurrentHashMap<String, Boolean> getErrorCode() {
		return errorCode;
	}
	/**
	 * @param errorCode the errorCode to set
	 */
	public void setErrorCode(ConcurrentHashMap<String, Boolean> errorCode) {
		this.errorCode = errorCode;
	}
	/**
	 * @return the task_error
	 */
	public ConcurrentHashMap<String, HashMap<String, StatResult>> getTask_error() {
		return task_error;
	}
	/**
	 * @param task_error the task_error to set
	 */
	public void setTask_error(ConcurrentHashMap<String, HashMap<String, StatResult>> task_error) {
		this.task_error = task_error;
	}
	/**
	 * @return the over5
	 */
	public ConcurrentHashMap<String, HashMap<String, TaskStat>> getOver5() {
		return over5;
	}
	/**
	 * @param over5 the over5 to set
	 */
	public void setOver5(ConcurrentHashMap<String, HashMap<String, TaskStat>> over5) {
		this.over5 = over5;
	}
	/**
	 * @return the pageOffset
	 */
	public ConcurrentHashMap<String, ArrayList<Long>> getPageOffset() {
		return pageOffset;
	}
	/**
	 * @param pageOffset the pageOffset to set
	 */
	public void setPageOffset(ConcurrentHashMap<String, ArrayList<Long>> pageOffset) {
		this.pageOffset = pageOffset;
	}
}
