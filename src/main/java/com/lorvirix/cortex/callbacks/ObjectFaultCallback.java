package com.lorvirix.cortex.callbacks;

import com.lorvirix.cortex.model.Fault;

/**
 * Called with the object on success, or with the fault on failure.
 */
public interface ObjectFaultCallback<T> {

    void call(T object, Fault fault);
}
