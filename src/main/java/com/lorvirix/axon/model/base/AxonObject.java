package com.lorvirix.axon.model.base;

import com.lorvirix.cortex.model.contextobjects.ObjectInstance;
import com.lorvirix.cortex.model.primitives.ObjectId;

/**
 * Base of the Axon models: a typed view over one server object.
 */
public class AxonObject {
    public final ObjectInstance instance;

    public AxonObject(ObjectInstance instance) {
        this.instance = instance;
    }

    public ObjectId getId() {
        return instance.getId();
    }
}
