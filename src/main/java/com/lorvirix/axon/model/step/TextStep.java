/*
 * Presents a server object instance as a question step with the "c_text" response type. Its
 * getters read the text-entry settings (multiple lines, account mapping, invalid message, maximum
 * length, validation pattern, secure entry and whether validation is required) straight from named
 * instance properties on every call, with nothing cached.
 */
package com.lorvirix.axon.model.step;

import androidx.annotation.NonNull;

import com.lorvirix.cortex.model.contextobjects.ObjectInstance;

public class TextStep extends QuestionStep {
    public TextStep(@NonNull ObjectInstance instance) {
        super(instance);
    }

    @Override
    public String getResponseType() {
        return "c_text";
    }

    public boolean allowMultipleLines(){
        return instance.booleanValueWithPropertyName("c_multiple_lines");
    }

    public String getAccountMapping(){
        return instance.stringValueWithPropertyName("c_account_map");
    }

    public String getInvalidMessage(){
        return instance.stringValueWithPropertyName("c_invalid_message");
    }

    /**
     * Returned as the instance's Number, with no conversion to int here.
     */
    public Number getMaximumLength(){
        return instance.numberValueWithPropertyName("c_maximum_length");
    }

    public String getValidationRegex(){
        return instance.stringValueWithPropertyName("c_validation_regex");
    }

    public boolean isSecure(){
        return instance.booleanValueWithPropertyName("c_secure_text_entry");
    }

    public boolean requiresValidation(){
        return instance.booleanValueWithPropertyName("c_require_validation");
    }
}
