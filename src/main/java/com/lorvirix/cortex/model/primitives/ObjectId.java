/*
 * Wraps an id string; equals, hashCode and toString all use that string, so ids work as map keys.
 */
package com.lorvirix.cortex.model.primitives;

import java.io.Serializable;

/**
 * Two ids are equal when their string forms are equal.
 */
public class ObjectId implements Serializable {

    private final String id;

    public ObjectId(String id) {
        this.id = id;
    }

    public String stringRepresentation() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // The id must not be null, since equals and hashCode call methods on it.
        return o instanceof ObjectId && id.equals(((ObjectId) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
