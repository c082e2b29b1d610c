/*
 * Groups tasks under their task id, in lists of weak references, so holding a task here never
 * keeps it from being garbage-collected. Every method synchronizes on the manager, so threads can
 * add, count and remove tasks together.
 */
package com.ralsadex.library.support.task;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the running tasks of an owner (an activity or a fragment) by task id, so that they can be
 * counted and cancelled. A finished task no longer counts.
 */
public class TaskManager implements ITaskManager {

    private final Map<String, List<WeakReference<WorkTask>>> tasks = new HashMap<String, List<WeakReference<WorkTask>>>();

    @Override
    public synchronized void addTask(WorkTask task) {
        // Tasks with the same id share one list; adding the same task twice counts it twice.
        List<WeakReference<WorkTask>> list = tasks.get(task.getTaskId());
        if (list == null) {
            list = new ArrayList<WeakReference<WorkTask>>();
            tasks.put(task.getTaskId(), list);
        }
        list.add(new WeakReference<WorkTask>(task));
    }

    @Override
    public synchronized void removeTask(String taskTag, boolean cancelIfRunning) {
        // The whole id is dropped even without cancelling, so its tasks keep running but are no
        // longer counted.
        List<WeakReference<WorkTask>> list = tasks.remove(taskTag);
        if (list != null && cancelIfRunning) {
            for (WeakReference<WorkTask> ref : list) {
                WorkTask task = ref.get();
                // Tasks that were collected or have already finished are skipped.
                if (task != null && !task.isFinished()) {
                    task.cancel(true);
                }
            }
        }
    }

    @Override
    public synchronized void removeAllTask(boolean cancelIfRunning) {
        // The keys are copied first because removeTask removes entries from the map during the
        // loop; the nested synchronized call is reentrant.
        for (String tag : new ArrayList<String>(tasks.keySet())) {
            removeTask(tag, cancelIfRunning);
        }
    }

    @Override
    public synchronized int getTaskCount(String taskTag) {
        List<WeakReference<WorkTask>> list = tasks.get(taskTag);
        if (list == null) {
            return 0;
        }
        // Collected and finished tasks are pruned on each count, so the count is of live,
        // unfinished tasks; an emptied list stays in the map and counts 0.
        for (Iterator<WeakReference<WorkTask>> it = list.iterator(); it.hasNext(); ) {
            WorkTask task = it.next().get();
            if (task == null || task.isFinished()) {
                it.remove();
            }
        }
        return list.size();
    }
}
