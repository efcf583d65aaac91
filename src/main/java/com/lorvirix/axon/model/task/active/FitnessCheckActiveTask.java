/*
 * A fitness check task that adds walk and rest durations, each read as a Number from its own "c_"
 * property of the wrapped object on every call.
 */
package com.lorvirix.axon.model.task.active;

import androidx.annotation.NonNull;

import com.lorvirix.cortex.model.contextobjects.ObjectInstance;

public class FitnessCheckActiveTask extends ActiveTask {
	public FitnessCheckActiveTask(@NonNull ObjectInstance object) {
		super(object);
	}

	@Override
	public Number getWalkDuration() {
		return instance.numberValueWithPropertyName("c_walk_duration");
	}

	@Override
	public Number getRestDuration() {
		return instance.numberValueWithPropertyName("c_rest_duration");
	}
}
