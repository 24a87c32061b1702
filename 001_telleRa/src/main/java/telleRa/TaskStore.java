/*
 * Bean grouping five concurrent maps keyed by string, exposed as public fields and through getter
 * and setter pairs. Every field starts null, so a setter must run before any getter's result is
 * used. The outer maps are ConcurrentHashMap, but the ArrayList and HashMap values inside are not,
 * so threads sharing one inner collection need their own coordination.
 */
package telleRa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class TaskStore {
    public ConcurrentHashMap<String, TranTaskStats> task;
    public ConcurrentHashMap<String, ArrayList<TaskResult>> urls;
    public ConcurrentHashMap<String, Boolean> errorCode;
    public ConcurrentHashMap<String, HashMap<String, StatResult>> task_error;
    public ConcurrentHashMap<String, HashMap<String, TaskCountStats>> over5;

    public ConcurrentHashMap<String, TranTaskStats> getTask() {
        return task;
    }

    /**
     * Each setter stores the reference it is given, so later changes made through the caller's map
     * are visible here and the reverse.
     */
    public void setTask(ConcurrentHashMap<String, TranTaskStats> task) {
        this.task = task;
    }

    public ConcurrentHashMap<String, ArrayList<TaskResult>> getUrls() {
        return urls;
    }

    public void setUrls(ConcurrentHashMap<String, ArrayList<TaskResult>> urls) {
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

    public ConcurrentHashMap<String, HashMap<String, TaskCountStats>> getOver5() {
        return over5;
    }

    public void setOver5(ConcurrentHashMap<String, HashMap<String, TaskCountStats>> over5) {
        this.over5 = over5;
    }
}
