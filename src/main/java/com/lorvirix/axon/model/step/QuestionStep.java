package com.lorvirix.axon.model.step;

import androidx.annotation.NonNull;

import com.lorvirix.axon.model.base.AxonObject;
import com.lorvirix.cortex.model.contextobjects.ObjectInstance;

/**
 * A step of a task; the question text, optional flag and placeholder are common to all types.
 */
public class QuestionStep extends AxonObject {
    public QuestionStep(@NonNull ObjectInstance instance) {
        super(instance);
    }

    public String getResponseType() {
        return instance.stringValueWithPropertyName("c_type");
    }

    public String getText() {
        return instance.stringValueWithPropertyName("c_text");
    }

    public boolean isOptional() {
        return instance.booleanValueWithPropertyName("c_optional");
    }

    public String getPlaceholder() {
        return instance.stringValueWithPropertyName("c_placeholder");
    }
}
