package com.lorvirix.axon.model.base;

import com.lorvirix.cortex.model.Fault;

import java.io.Serializable;

/**
 * The "object" of a failure notification.
 */
public class AxonNotification implements Serializable {
    private final Fault fault;

    public AxonNotification(Fault fault) {
        this.fault = fault;
    }

    public Fault getFault() {
        return fault;
    }
}
