/*
 * Builds a c_task_response body from a finished task's step results, posts it to the Cortex API,
 * and announces each stage through the notification center. sendResponse assembles the body,
 * stores it under the task id and calls send; retrySendingResponse sends that stored body again
 * without rebuilding it. send posts the prepare and started notifications with the body as a map,
 * then posts either the parsed server reply on success or an AxonNotification wrapping the fault
 * on failure. Sending the same task again replaces its stored body.
 */
package com.lorvirix.axon.upload;

import android.content.BroadcastReceiver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvirix.axon.model.base.AxonNotification;
import com.lorvirix.axon.model.task.Task;
import com.lorvirix.cortex.Constants;
import com.lorvirix.cortex.Cortex;
import com.lorvirix.cortex.localnotifications.NotificationCenter;
import com.lorvirix.cortex.model.Fault;
import com.lorvirix.cortex.model.contextobjects.Account;
import com.lorvirix.cortex.model.contextobjects.CortexParser;

import java.util.HashMap;
import java.util.Map;

import org.researchstack.backbone.result.StepResult;
import org.researchstack.backbone.result.TaskResult;

/**
 * Sends a task's answers as a c_task_response. The body is kept per task id so that a failed
 * upload can be sent again.
 */
public class ResponseUploader {
    public static final String kPrepareTaskResponseNotification = "kPrepareTaskResponseNotification";
    public static final String kStartedToSendResponseToTaskNotification = "kStartedToSendResponseToTaskNotification";
    public static final String kProgressToTaskResponseNotification = "kProgressToTaskResponseNotification";
    public static final String kCompletedResponseToTaskNotification = "kCompletedResponseToTaskNotification";
    public static final String kFailedToSendResponseToTaskNotification = "kFailedToSendResponseToTaskNotification";

    private final Cortex cortex;
    private final NotificationCenter notificationCenter;
    /**
     * Keyed by task id string, holding only the latest body per task. retrySendingResponse relies
     * on sendResponse having stored a body for that id first.
     */
    private final Map<String, JsonObject> responses = new HashMap<>();
    private final Gson gson = new Gson();

    public ResponseUploader(Cortex cortex, NotificationCenter notificationCenter) {
        this.cortex = cortex;
        this.notificationCenter = notificationCenter;
    }

    public void addObserverToAllNotifications(Object owner, BroadcastReceiver receiver) {
        notificationCenter.addObserver(owner, receiver, kPrepareTaskResponseNotification,
                kStartedToSendResponseToTaskNotification, kProgressToTaskResponseNotification,
                kCompletedResponseToTaskNotification, kFailedToSendResponseToTaskNotification);
    }

    public void sendResponse(Task task, TaskResult result) {
        String taskId = task.getId().stringRepresentation();
        Account account = cortex.getCurrentUser();
        JsonObject body = new JsonObject();
        body.addProperty("c_task", taskId);
        // A current user must be present, because the account id and group are read from it at
        // call time.
        body.addProperty("c_account", account.getId().stringRepresentation());
        body.addProperty("c_group", account.getGroupId());
        JsonArray stepResponses = new JsonArray();
        // Each value of the result map is cast to StepResult. One step response is added per
        // entry, in the map's iteration order.
        for (Object value : result.getResults().values()) {
            StepResult stepResult = (StepResult) value;
            Object answer = stepResult.getResult();
            JsonObject stepResponse = new JsonObject();
            stepResponse.addProperty("c_step", stepResult.getIdentifier());
            // The answer is sent as its toString text, or as JSON null when the step has no
            // result; for example, an Integer 3 is sent as "3".
            stepResponse.addProperty("c_value", answer == null ? null : answer.toString());
            stepResponses.add(stepResponse);
        }
        body.add("c_step_responses", stepResponses);
        // The body is stored before sending so that a failed post can be resent with
        // retrySendingResponse.
        responses.put(taskId, body);
        send(body);
    }

    public void retrySendingResponse(Task task) {
        send(responses.get(task.getId().stringRepresentation()));
    }

    private void send(JsonObject body) {
        // Gson converts the body into a HashMap so it can be posted as a Serializable notification
        // object.
        HashMap<?, ?> info = gson.fromJson(body, HashMap.class);
        // Prepare and started are posted back to back with the same map before the request goes
        // out, and receivers get them in this order on the main looper.
        notificationCenter.postNotification(kPrepareTaskResponseNotification, info);
        notificationCenter.postNotification(kStartedToSendResponseToTaskNotification, info);
        cortex.post("c_task_responses", body, (response, fault) -> {
            // A successful reply whose body is not a JSON object falls to the failure branch with
            // a local can't-parse fault.
            JsonObject json = fault == null ? new CortexParser().parseOkHttpResponse(response) : null;
            if (json != null) {
                notificationCenter.postNotification(kCompletedResponseToTaskNotification, gson.fromJson(json, HashMap.class));
            } else {
                notificationCenter.postNotification(kFailedToSendResponseToTaskNotification, new AxonNotification(
                        fault != null ? fault : Fault.localFault(Constants.kLocalFaultCodeCantParseErrorOrFault,
                                Constants.kLocalFaultMessageCantParseErrorOrFault)));
            }
        });
    }
}
