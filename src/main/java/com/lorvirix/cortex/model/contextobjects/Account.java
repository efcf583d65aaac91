/*
 * Account object from the server, with typed readers for treatment start, email and group id on
 * top of ObjectInstance.
 */
package com.lorvirix.cortex.model.contextobjects;

import com.google.gson.JsonObject;
import com.lorvirix.cortex.Constants;
import com.lorvirix.cortex.model.primitives.Reference;

public class Account extends ObjectInstance {

    public Account(JsonObject json) {
        super(json);
    }

    public String getStartOfTreatment() {
        return stringValueWithPropertyName(Constants.kCStartOfTreatment);
    }

    public String getGroupId() {
        // The group id comes from the c_group reference; it is null when c_group is missing, is
        // not an object, or has no id field.
        Reference group = referenceValueWithPropertyName("c_group");
        return group == null ? null : group.getId().stringRepresentation();
    }

    public String getEmail() {
        return stringValueWithPropertyName(Constants.kEmail);
    }
}
