/*
 * Generic callback that delivers a result of type T alongside a Fault.
 */
package com.lorvirix.axon.callbacks;

import com.lorvirix.cortex.model.Fault;

public interface ObjectOrFaultCallback<T> {
    void call(T result, Fault fault);
}
