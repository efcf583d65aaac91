/*
 * Wraps a Reference; ObjectInstance uses one for each object element of an array property.
 */
package com.lorvirix.cortex.model.contextobjects;

import com.lorvirix.cortex.model.primitives.Reference;

public class ReferencePropertyInstance {

    private final Reference value;

    public ReferencePropertyInstance(Reference value) {
        this.value = value;
    }

    public Reference getValue() {
        return value;
    }
}
