/*
 * Maps the server's task type strings to enum constants, each carrying a numeric code. Any null or
 * unrecognised string becomes Unknown, whose code is -1.
 */
package com.lorvirix.axon.model.task;

public enum TaskType {
    Unknown(-1), Survey(0), Eligibility(1), Consent(2), PredefinedActiveTask(3), Authentication(4);

    /**
     * Matching is exact and case-sensitive, so for example "Survey" with a capital S maps to
     * Unknown.
     */
    public static TaskType getTaskTypeFromString(String stringName) {

        if (stringName == null) {
            return TaskType.Unknown;
        } else if (stringName.equals("survey")) {
            return TaskType.Survey;
        } else if (stringName.equals("eligibility")) {
            return TaskType.Eligibility;
        } else if (stringName.equals("consent")) {
            return TaskType.Consent;
        } else if (stringName.equals("predefined_active_task")) {
            return TaskType.PredefinedActiveTask;
        } else if (stringName.equals("authentication")) {
            return TaskType.Authentication;
        } else {
            return TaskType.Unknown;
        }
    }

    /**
     * Valid means a code from Survey (0) to Authentication (4), so only Unknown (-1) fails; for
     * example, Consent (2) passes. The check depends on these codes staying contiguous.
     */
    public static boolean isValid(TaskType taskType) {
        return taskType.getNumVal() >= Survey.getNumVal() && taskType.getNumVal() <= Authentication.getNumVal();
    }

    public int numVal;

    TaskType(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }
}
