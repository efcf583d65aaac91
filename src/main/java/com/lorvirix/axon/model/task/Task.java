/*
 * Base model for a task backed by a server object instance. Most getters read named properties
 * straight from the instance, while steps and branches are turned from reference-list properties
 * into Reference lists and cached in fields. Availability, last completion time and task state
 * live only in this object and are set by callers. The completion time is stored as a UTC JSON
 * timestamp string and parsed into a Date only when it is asked for.
 */
package com.lorvirix.axon.model.task;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.lorvirix.axon.model.base.AxonObject;
import com.lorvirix.axon.model.task.active.ActiveTaskType;
import com.lorvirix.cortex.model.contextobjects.ObjectInstance;
import com.lorvirix.cortex.model.contextobjects.ReferencePropertyInstance;
import com.lorvirix.cortex.model.primitives.Reference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class Task extends AxonObject {

    /**
     * An empty list means the steps are not loaded yet; getSteps fills it on demand.
     */
    @VisibleForTesting
    public List<Reference> steps = new ArrayList<>();

    /**
     * Null means the branches are not loaded yet; getBranches replaces it with a list, which may
     * be empty.
     */
    @VisibleForTesting
    public List<Reference> branches;
    public boolean isCurrentlyAvailable = true;
    public String lastCompletionDate;

    @VisibleForTesting
    public TaskState taskState = TaskState.Unknown;

    public Task(@NonNull ObjectInstance instance) {
        super(instance);
    }

    @NonNull
    private List<Reference> loadStepsFromObjectInstance(ObjectInstance objectInstance) {
        List<Reference> stepRefs = new ArrayList<>();

        List<ReferencePropertyInstance> stepRefsProp = (List<ReferencePropertyInstance>) objectInstance.valueForPropertyWithName("c_steps");
        if (stepRefsProp != null && stepRefsProp.size() > 0) {
            for (ReferencePropertyInstance prop : stepRefsProp) {
                stepRefs.add(prop.getValue());
            }
        }
        return stepRefs;
    }

    public ActiveTaskType getActiveType(){
        return ActiveTaskType.getActiveTaskTypeFromString(instance.stringValueWithPropertyName("c_active_type"));
    }

    @NonNull
    public List<Reference> getBranches() {
        // The list is built only once: even an empty result is cached, so it is not read from the
        // instance again.
        if (branches == null) {
            branches = new ArrayList<>();

            List<ReferencePropertyInstance> branchesRef = (List<ReferencePropertyInstance>) instance.valueForPropertyWithName("c_branches");
            if ((branchesRef != null) && (branchesRef.size() > 0)) {
                for (ReferencePropertyInstance branch : branchesRef) {
                    Reference branchRef = branch.getValue();
                    branches.add(branchRef);
                }
            }
        }
        return branches;
    }

    @Nullable
    public String getCode(){
        return instance.stringValueWithPropertyName("c_code");
    }

    @Nullable
    public String getDescription() {
        return instance.stringValueWithPropertyName("c_description");
    }

    public String getIntendedUse(){
        return instance.stringValueWithPropertyName("c_intended_use");
    }

    /**
     * Returns null both when no date has been set and when the string doesn't match the pattern; a
     * mismatch is only logged. A new formatter is made on each call, so no formatter is shared
     * between callers.
     */
    public Date getLastCompletionDate() {
        // JSON date format, in UTC
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date lastPerformed = null;
        if (lastCompletionDate != null) {
            try {
                lastPerformed = simpleDateFormat.parse(lastCompletionDate);
            } catch (ParseException e) {
                Log.e("Task", "ParseException: " + e.getMessage());
            }
        }
        return lastPerformed;
    }

    @Nullable
    public String getName(){
        return instance.stringValueWithPropertyName("c_name");
    }

    public Number getRestDuration(){
        return instance.numberValueWithPropertyName("c_rest_duration");
    }

    @NonNull
    public List<Reference> getSteps() {
        // Because emptiness triggers the load, a task with no steps reads the instance again on
        // every call.
        if (steps.size() == 0) {
            steps = loadStepsFromObjectInstance(instance);
        }
        return steps;
    }

    @Nullable
    public Reference getStudy(){
        return instance.referenceValueWithPropertyName("c_study");
    }

    @Nullable
    public String getSubjectFailureStatusValue(){
        return instance.stringValueWithPropertyName("c_set_subject_status_failure");
    }

    @Nullable
    public String getSubjectSuccessStatusValue(){
        return instance.stringValueWithPropertyName("c_set_subject_status_success");
    }

    /**
     * Never null: an unrecognised or missing "c_type" maps to TaskType.Unknown.
     */
    @NonNull
    public TaskType getType(){
        return TaskType.getTaskTypeFromString(instance.stringValueWithPropertyName("c_type"));
    }

    public Number getWalkDuration(){
        return instance.numberValueWithPropertyName("c_walk_duration");
    }

    public boolean isCurrentlyAvailable() {
        return isCurrentlyAvailable;
    }

    public boolean isRequiredPeriodically() {
        return instance.booleanValueWithPropertyName("c_required_periodically");
    }

    public void setCurrentlyAvailable() {
        isCurrentlyAvailable = true;
    }

    public void setLastCompletionDate(String date) {
        lastCompletionDate = date;
    }

    public void setNotCurrentlyAvailable() {
        isCurrentlyAvailable = false;
    }

    /**
     * Locks on the shared instance object, so this assignment is serialized with any other code
     * that synchronizes on that same instance.
     */
    public void setState(TaskState state) {
        synchronized (instance) {
            if (taskState != state) {
                taskState = state;
            }
        }
    }
}
