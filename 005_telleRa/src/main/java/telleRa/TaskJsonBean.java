package telleRa;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One agent's remote summary as parsed from its JSON reply: task totals, error codes, URL
 * details, per-task errors and over-limit entries, each keyed by name.
 */
public class TaskJsonBean {
	HashMap<String, TranTaskStats> task = null;
	HashMap<String, Boolean> errorCode = null;
	HashMap<String, ArrayList<TaskStatistics>> urls = null;
	HashMap<String, HashMap<String, StatResult>> task_error = null;
	HashMap<String, HashMap<String, TaskStat>> over5 = null;

	public HashMap<String, TranTaskStats> getTask() {
		return task;
	}

	public void setTask(HashMap<String, TranTaskStats> task) {
		this.task = task;
	}

	public HashMap<String, Boolean> getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(HashMap<String, Boolean> errorCode) {
		this.errorCode = errorCode;
	}

	public HashMap<String, ArrayList<TaskStatistics>> getUrls() {
		return urls;
	}

	public void setUrls(HashMap<String, ArrayList<TaskStatistics>> urls) {
		this.urls = urls;
	}

	public HashMap<String, HashMap<String, StatResult>> getTask_error() {
		return task_error;
	}

	public void setTask_error(HashMap<String, HashMap<String, StatResult>> task_error) {
		this.task_error = task_error;
	}

	public HashMap<String, HashMap<String, TaskStat>> getOver5() {
		return over5;
	}

	public void setOver5(HashMap<String, HashMap<String, TaskStat>> over5) {
		this.over5 = over5;
	}
}
