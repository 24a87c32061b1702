/*
 * Bundles six concurrent maps keyed by String, holding task statistics, URL statistic lists, error
 * flags, per-key error and "over5" tables, and page offset lists. The class only stores them:
 * fields are public and each has a plain getter and setter, with no logic between them. No field
 * is given an initial value, so every map starts null until something sets it. Only the outer maps
 * are concurrent types; the nested HashMap and ArrayList values are ordinary collections.
 */
package telleRa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class CrawlState {

    public ConcurrentHashMap<String, TranTaskStats> task;
    public ConcurrentHashMap<String, ArrayList<TaskStatistics>> urls;
    public ConcurrentHashMap<String, Boolean> errorCode;
    public ConcurrentHashMap<String, HashMap<String, StatResult>> task_error;
    public ConcurrentHashMap<String, HashMap<String, TaskStat>> over5;
    public ConcurrentHashMap<String, ArrayList<Long>> pageOffset;

    /**
     * Getters return the stored map itself, so changes made through the result are seen by every
     * holder of this CrawlState.
     */
    public ConcurrentHashMap<String, TranTaskStats> getTask() {
        return task;
    }

    /**
     * Setters replace the reference; since no map is created here, each must be set before code
     * dereferences its getter's result.
     */
    public void setTask(ConcurrentHashMap<String, TranTaskStats> task) {
        this.task = task;
    }

    public ConcurrentHashMap<String, ArrayList<TaskStatistics>> getUrls() {
        return urls;
    }

    public void setUrls(ConcurrentHashMap<String, ArrayList<TaskStatistics>> urls) {
        this.urls = urls;
    }

    public ConcurrentHashMap<String, Boolean> getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(ConcurrentHashMap<String, Boolean> errorCode) {
        this.errorCode = errorCode;
    }

    public ConcurrentHashMap<String, HashMap<String, StatResult>> getTask_error() {
        return task_error;
    }

    public void setTask_error(ConcurrentHashMap<String, HashMap<String, StatResult>> task_error) {
        this.task_error = task_error;
    }

    public ConcurrentHashMap<String, HashMap<String, TaskStat>> getOver5() {
        return over5;
    }

    public void setOver5(ConcurrentHashMap<String, HashMap<String, TaskStat>> over5) {
        this.over5 = over5;
    }

    public ConcurrentHashMap<String, ArrayList<Long>> getPageOffset() {
        return pageOffset;
    }

    public void setPageOffset(ConcurrentHashMap<String, ArrayList<Long>> pageOffset) {
        this.pageOffset = pageOffset;
    }

}
