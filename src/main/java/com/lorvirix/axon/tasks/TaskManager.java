/*
 * Loads the tasks of the signed-in user's group from the Cortex API and reports the outcome only
 * through the notification center. fetchUserTasks builds the group path from the current account,
 * parses the reply, and turns each data element into a Task subtype chosen by createTask before
 * posting the list. A transport, server or parse failure is posted instead as a map of the fault's
 * code, message and name. Receivers must be registered with addObserverToAllNotifications before
 * fetching, because the notification center delivers only to observers present when a post is
 * handled.
 */
package com.lorvirix.axon.tasks;

import android.content.BroadcastReceiver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvirix.axon.model.task.Task;
import com.lorvirix.axon.model.task.TaskType;
import com.lorvirix.axon.model.task.active.ActiveTask;
import com.lorvirix.axon.model.task.active.ActiveTaskType;
import com.lorvirix.axon.model.task.active.FitnessCheckActiveTask;
import com.lorvirix.axon.model.task.active.ShortWalkActiveTask;
import com.lorvirix.cortex.Constants;
import com.lorvirix.cortex.Cortex;
import com.lorvirix.cortex.localnotifications.NotificationCenter;
import com.lorvirix.cortex.model.Fault;
import com.lorvirix.cortex.model.contextobjects.Account;
import com.lorvirix.cortex.model.contextobjects.CortexParser;
import com.lorvirix.cortex.model.contextobjects.ObjectInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Fetches the current group's tasks and posts them (or the fault) through the notification center.
 */
public class TaskManager {
    /**
     * Each name is the Intent action receivers get: the success notification carries an ArrayList
     * of Task, and the fault notification carries a HashMap of strings.
     */
    public static final String kDidEndGettingUserTasksNotification = "kDidEndGettingUserTasksNotification";
    public static final String kDidReceiveAFaultGettingUserTasksNotification = "kDidReceiveAFaultGettingUserTasksNotification";

    private final Cortex cortex;
    private final NotificationCenter notificationCenter;

    public TaskManager(Cortex cortex, NotificationCenter notificationCenter) {
        this.cortex = cortex;
        this.notificationCenter = notificationCenter;
    }

    public void addObserverToAllNotifications(Object owner, BroadcastReceiver receiver) {
        notificationCenter.addObserver(owner, receiver, kDidEndGettingUserTasksNotification,
                kDidReceiveAFaultGettingUserTasksNotification);
    }

    public void fetchUserTasks() {
        Account account = cortex.getCurrentUser();
        String groupId = account == null ? null : account.getGroupId();
        // The empty map adds no query parameters. The callback runs on OkHttp's background thread,
        // and posting through the notification center moves delivery to the main looper.
        cortex.get("c_groups/" + groupId + "/c_tasks", Collections.emptyMap(), (response, fault) -> {
            // The body is parsed only when there is no fault, because Cortex passes a null
            // response together with a fault. A body that is not a JSON object also yields null
            // here.
            JsonObject json = fault == null ? new CortexParser().parseOkHttpResponse(response) : null;
            if (json == null) {
                // A null json with no fault means the body did not parse, so a local can't-parse
                // fault is reported in its place.
                Fault f = fault != null ? fault : Fault.localFault(Constants.kLocalFaultCodeCantParseErrorOrFault,
                        Constants.kLocalFaultMessageCantParseErrorOrFault);
                // Only code, message and name are copied, so path, reason and subfaults never
                // reach receivers.
                HashMap<String, String> info = new HashMap<>();
                info.put("code", f.getCode());
                info.put("message", f.getMessage());
                info.put("name", f.getName());
                notificationCenter.postNotification(kDidReceiveAFaultGettingUserTasksNotification, info);
                return;
            }
            ArrayList<Task> tasks = new ArrayList<>();
            // The posted list keeps the order of the server's data array.
            for (JsonElement element : json.getAsJsonArray(Constants.kData)) {
                tasks.add(createTask(new ObjectInstance(element.getAsJsonObject())));
            }
            notificationCenter.postNotification(kDidEndGettingUserTasksNotification, tasks);
        });
    }

    /**
     * Picks the class from c_type and c_active_type. A predefined active task becomes
     * FitnessCheckActiveTask, ShortWalkActiveTask or, for any other active type, a plain
     * ActiveTask.
     */
    private static Task createTask(ObjectInstance instance) {
        if (TaskType.getTaskTypeFromString(instance.stringValueWithPropertyName("c_type")) == TaskType.PredefinedActiveTask) {
            String activeType = instance.stringValueWithPropertyName("c_active_type");
            if (ActiveTaskType.getActiveTaskTypeFromString(activeType) == ActiveTaskType.FitnessCheck) {
                return new FitnessCheckActiveTask(instance);
            } else if ("short_walk".equals(activeType)) {
                return new ShortWalkActiveTask(instance);
            }
            return new ActiveTask(instance);
        }
        // Every type other than a predefined active task, including unrecognized ones, gets an
        // empty anonymous subclass of Task.
        return new Task(instance) {
        };
    }
}
