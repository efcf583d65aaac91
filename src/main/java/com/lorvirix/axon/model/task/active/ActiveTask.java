/*
 * Wraps a task object and reads its settings from named properties: eight boolean getters each
 * read one "c_"-prefixed flag saying whether the task uses accelerometer, audio, conclusion,
 * device motion, heart rate, instructions, location or pedometer, and getIntendedUse reads a
 * string. No value is cached, so each call asks the wrapped instance again.
 */
package com.lorvirix.axon.model.task.active;

import androidx.annotation.NonNull;

import com.lorvirix.axon.model.task.Task;
import com.lorvirix.cortex.model.contextobjects.ObjectInstance;

public class ActiveTask extends Task {
	public ActiveTask(@NonNull ObjectInstance object) {
		super(object);
	}

	public boolean getUseAccelerometer() {
		return instance.booleanValueWithPropertyName("c_accelerometer");
	}
	public boolean getUseAudio() {
		return instance.booleanValueWithPropertyName("c_audio");
	}
	public boolean getUseConclusion() {
		return instance.booleanValueWithPropertyName("c_conclusion");
	}
	public boolean getUseDeviceMotion() {
		return instance.booleanValueWithPropertyName("c_device_motion");
	}
	public boolean getUseHeartRate() {
		return instance.booleanValueWithPropertyName("c_heart_rate");
	}
	public boolean getUseInstructions() {
		return instance.booleanValueWithPropertyName("c_instructions");
	}
	public boolean getUseLocation() {
		return instance.booleanValueWithPropertyName("c_location");
	}
	public boolean getUsePedometer() {
		return instance.booleanValueWithPropertyName("c_pedometer");
	}

	@Override
	public String getIntendedUse() { return instance.stringValueWithPropertyName("c_intended_use"); }
}
