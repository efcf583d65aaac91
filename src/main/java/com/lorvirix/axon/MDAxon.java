/*
 * Wraps a Cortex client so an app can fetch the account and a task's consent, turn faults into
 * readable text, and build ResearchStack intents that run a task. The two fetch methods go through
 * getJson, which issues a Cortex GET, parses the body and hands over either the JSON or a fault,
 * never both. The fetch methods then build a model from that JSON and post the callback to the
 * main thread through mainHandler. fetchAccountData also stores the account as Cortex's current
 * user, which getCurrentGroupId later reads. getTaskActivityIntent converts each server step
 * through toResearchStackStep and appends timed steps for active tasks; themeTaskIntent then adds
 * colour extras to the intent it returns.
 */
package com.lorvirix.axon;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.lorvirix.axon.callbacks.ObjectOrFaultCallback;
import com.lorvirix.axon.model.researchstack.steps.active.RSTimedStep;
import com.lorvirix.axon.model.researchstack.steps.location.RSLocationStep;
import com.lorvirix.axon.model.researchstack.steps.text.RSTextStep;
import com.lorvirix.axon.model.researchstack.steps.time.date.RSDateTimeStep;
import com.lorvirix.axon.model.step.QuestionStep;
import com.lorvirix.axon.model.step.TextStep;
import com.lorvirix.axon.model.study.SignedConsentInfo;
import com.lorvirix.axon.model.task.Task;
import com.lorvirix.axon.model.task.active.ActiveTask;
import com.lorvirix.axon.tasks.TaskManager;
import com.lorvirix.axon.upload.ResponseUploader;
import com.lorvirix.cortex.Constants;
import com.lorvirix.cortex.Cortex;
import com.lorvirix.cortex.model.Fault;
import com.lorvirix.cortex.model.contextobjects.Account;
import com.lorvirix.cortex.model.contextobjects.CortexParser;
import com.lorvirix.cortex.model.contextobjects.ObjectInstance;
import com.lorvirix.cortex.model.primitives.ObjectId;
import com.lorvirix.cortex.model.primitives.Reference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.researchstack.backbone.result.TaskResult;
import org.researchstack.backbone.step.Step;
import org.researchstack.backbone.ui.ViewTaskActivity;
import org.researchstack.backbone.utils.LocaleUtils;

/**
 * Entry point of the Axon SDK: account and consent calls, the task manager, the response uploader
 * and the intents that run a task. Callbacks are called on the main thread.
 */
public class MDAxon {
    private final Context context;
    private final Cortex cortex;
    private final TaskManager taskManager;
    private final ResponseUploader responseUploader;
    /**
     * Bound to the main looper, so posting to it moves callbacks off the thread Cortex answers on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MDAxon(Context context, Cortex cortex, TaskManager taskManager, ResponseUploader responseUploader) {
        this.context = context;
        this.cortex = cortex;
        this.taskManager = taskManager;
        this.responseUploader = responseUploader;
    }

    public Cortex getCortex() {
        return cortex;
    }

    public String getCurrentGroupId() {
        Account account = cortex.getCurrentUser();
        // Null when Cortex has no current user, for example before a login or a successful
        // fetchAccountData.
        return account == null ? null : account.getGroupId();
    }

    public TaskManager getTaskManager() {
        return taskManager;
    }

    public ResponseUploader getResponseUploader() {
        return responseUploader;
    }

    public void fetchAccountData(ObjectOrFaultCallback<Account> callback) {
        getJson("accounts/me", (json, fault) -> {
            // A null json means getJson passed a fault, so the account stays null and the stored
            // current user is left as it was.
            Account account = json == null ? null : new Account(json);
            if (account != null) {
                // Set before the callback is posted, so by the time the callback runs,
                // cortex.getCurrentUser and getCurrentGroupId already return the new account.
                cortex.setCurrentUser(account);
            }
            mainHandler.post(() -> callback.call(account, fault));
        });
    }

    public void getConsentDocumentForTask(ObjectId taskId, ObjectOrFaultCallback<SignedConsentInfo> callback) {
        // The path embeds the task id's string form, giving "c_tasks/<id>/consent".
        getJson("c_tasks/" + taskId.stringRepresentation() + "/consent", (json, fault) -> {
            SignedConsentInfo consent = json == null ? null : new SignedConsentInfo(new ObjectInstance(json));
            mainHandler.post(() -> callback.call(consent, fault));
        });
    }

    /**
     * The server's message; a local fault or one without a message gets the SDK's text in locale.
     */
    public String getLocalizedError(Fault fault, Locale locale) {
        // The server's text is used only if it is non-empty and the fault is not named as local; a
        // local fault, or a server fault with an empty message, falls through to a bundled string.
        if (!TextUtils.isEmpty(fault.getMessage()) && !Constants.kLocalFaultName.equals(fault.getName())) {
            return fault.getMessage();
        }
        // A copy is changed, so setLocale does not alter the configuration of the context this
        // object holds.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // Only the server-error code picks axon_error_server; any other code, including null,
        // gives the generic text.
        return context.createConfigurationContext(configuration).getString(
                Constants.kLocalFaultCodeServerError.equals(fault.getCode()) ? R.string.axon_error_server : R.string.axon_error_generic);
    }

    public Intent getTaskActivityIntent(Context context, Task task) {
        return getTaskActivityIntent(context, task, null);
    }

    /**
     * taskResult is passed straight to ViewTaskActivity; the two-argument overload passes null.
     */
    public Intent getTaskActivityIntent(Context context, Task task, TaskResult taskResult) {
        ArrayList<Step> steps = new ArrayList<>();
        for (Reference reference : task.getSteps()) {
            // Steps of unsupported response types come back null and are dropped, so the list can
            // end up shorter than task.getSteps().
            Step step = toResearchStackStep(reference.getInstance());
            if (step != null) {
                steps.add(step);
            }
        }
        // Walk is appended before rest, both after the question steps, and each is added only when
        // its duration is positive.
        if (task instanceof ActiveTask) {
            addTimedStep(steps, "walk", LocaleUtils.getLocalizedString(context, R.string.md_timed_step_walk), task.getWalkDuration());
            addTimedStep(steps, "rest", LocaleUtils.getLocalizedString(context, R.string.md_timed_step_rest), task.getRestDuration());
        }
        // A task without steps has nothing to run.
        return steps.isEmpty() ? null : ViewTaskActivity.newIntent(context, task.getId().stringRepresentation(), steps, taskResult);
    }

    public void themeTaskIntent(Intent intent, int colorPrimary, int colorPrimaryDark, int colorSecondary,
                                int principalTextColor, int secondaryTextColor, int actionFailedColor) {
        // The intent must not be null, and getTaskActivityIntent returns null for a task that has
        // no usable steps.
        intent.putExtra(ViewTaskActivity.EXTRA_COLOR_PRIMARY, colorPrimary);
        intent.putExtra(ViewTaskActivity.EXTRA_COLOR_PRIMARY_DARK, colorPrimaryDark);
        intent.putExtra(ViewTaskActivity.EXTRA_COLOR_SECONDARY, colorSecondary);
        intent.putExtra(ViewTaskActivity.EXTRA_PRINCIPAL_TEXT_COLOR, principalTextColor);
        intent.putExtra(ViewTaskActivity.EXTRA_SECONDARY_TEXT_COLOR, secondaryTextColor);
        intent.putExtra(ViewTaskActivity.EXTRA_ACTION_FAILED_COLOR, actionFailedColor);
    }

    /**
     * GET path; the callback gets the parsed body or a fault (on okhttp's thread).
     */
    private void getJson(String path, ObjectOrFaultCallback<JsonObject> callback) {
        cortex.get(path, Collections.emptyMap(), (response, fault) -> {
            // The body is parsed only when there is no fault; a body that does not parse gives
            // null.
            JsonObject json = fault == null ? new CortexParser().parseOkHttpResponse(response) : null;
            // Three cases: a parsed body gives (json, null); a fault gives (null, fault); no fault
            // and an unparseable body give (null, a local can't-parse fault). So the callback
            // always gets exactly one non-null value.
            callback.call(json, json != null || fault != null ? fault : Fault.localFault(
                    Constants.kLocalFaultCodeCantParseErrorOrFault, Constants.kLocalFaultMessageCantParseErrorOrFault));
        });
    }

    private static void addTimedStep(ArrayList<Step> steps, String identifier, String title, Number duration) {
        // A null or non-positive duration adds nothing; intValue truncates, so 2.9 gives a 2 and
        // 0.5 gives 0, which is skipped.
        if (duration != null && duration.intValue() > 0) {
            steps.add(new RSTimedStep(identifier, title, duration.intValue()));
        }
    }

    /**
     * A server step as a researchstack step; identifier = the step's id, title = its question.
     * Types other than text, date, datetime and location give null.
     */
    private static Step toResearchStackStep(ObjectInstance instance) {
        // The instance is wrapped as a QuestionStep first, to read the response type and the
        // fields every branch shares.
        QuestionStep questionStep = new QuestionStep(instance);
        String type = questionStep.getResponseType();
        org.researchstack.backbone.step.QuestionStep step;
        if ("text".equals(type)) {
            TextStep textStep = new TextStep(instance);
            // The title is null here because it is set after the branch, at the same point as the
            // other types.
            RSTextStep rsTextStep = new RSTextStep(instance.getId().stringRepresentation(), null);
            rsTextStep.setAccountMapping(textStep.getAccountMapping());
            rsTextStep.setAllowMultipleLines(textStep.allowMultipleLines());
            rsTextStep.setInvalidMessage(textStep.getInvalidMessage());
            rsTextStep.setIsSecure(textStep.isSecure());
            // A null maximum length is passed on as 0.
            rsTextStep.setMaximumLength(textStep.getMaximumLength() == null ? 0 : textStep.getMaximumLength().intValue());
            rsTextStep.setRequireValidation(textStep.requiresValidation());
            rsTextStep.setValidationRegex(textStep.getValidationRegex());
            step = rsTextStep;
        } else if ("date".equals(type) || "datetime".equals(type)) {
            // Both date and datetime map to RSDateTimeStep, which receives the whole instance.
            step = new RSDateTimeStep(instance);
        } else if ("location".equals(type)) {
            step = new RSLocationStep(instance);
        } else {
            return null;
        }
        // Title, optional flag and placeholder are applied to whichever step the branch built.
        step.setTitle(questionStep.getText());
        step.setOptional(questionStep.isOptional());
        step.setPlaceholder(questionStep.getPlaceholder());
        return step;
    }
}
