/*
 * A short walk task that adds steps per leg and rest duration as Numbers read from "c_"
 * properties; walk duration is left to the inherited getter.
 */
package com.lorvirix.axon.model.task.active;

import androidx.annotation.NonNull;

import com.lorvirix.cortex.model.contextobjects.ObjectInstance;

public class ShortWalkActiveTask extends ActiveTask {
	public ShortWalkActiveTask(@NonNull ObjectInstance object) {
		super(object);
	}

	public Number getStepsPerLeg() {
		return instance.numberValueWithPropertyName("c_number_of_steps_per_leg");
	}

	@Override
	public Number getRestDuration() {
		return instance.numberValueWithPropertyName("c_rest_duration");
	}
}
