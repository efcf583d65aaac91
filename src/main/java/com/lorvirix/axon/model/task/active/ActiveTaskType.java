/*
 * Maps task type strings to task kinds, falling back to Unknown.
 */
package com.lorvirix.axon.model.task.active;

public enum ActiveTaskType {
	Unknown(-1),
	FitnessCheck(0),
	;

	public int numVal;

	ActiveTaskType(int numVal) {
		this.numVal = numVal;
	}

	public int getNumVal() {
		return numVal;
	}

	public static ActiveTaskType getActiveTaskTypeFromString(String type) {
		if (type == null) return Unknown;
		if (type.equals("fitness_check")) {
			return FitnessCheck;
		}
		return Unknown;
	}

	/**
	 * Both bounds are FitnessCheck, so only numVal 0 passes; Unknown, with -1, fails, and a null
	 * argument throws NullPointerException.
	 */
	public static boolean isValid(ActiveTaskType value) {
		return value.getNumVal() >= FitnessCheck.getNumVal() && value.getNumVal() <= FitnessCheck.getNumVal();
	}
}
