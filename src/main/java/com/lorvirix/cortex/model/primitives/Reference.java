package com.lorvirix.cortex.model.primitives;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvirix.cortex.Constants;
import com.lorvirix.cortex.model.contextobjects.ObjectInstance;

import java.io.Serializable;

/**
 * A reference {"_id", "object", "path", ...}; when expanded it holds the whole document. The JSON is
 * kept as text so that the reference stays serializable.
 */
public class Reference implements Serializable {

    private final ObjectId id;
    private final String json;

    public Reference(JsonObject json) {
        this.id = new ObjectId(json.get(Constants.kId).getAsString());
        this.json = json.toString();
    }

    public ObjectId getId() {
        return id;
    }

    public ObjectInstance getInstance() {
        return new ObjectInstance(JsonParser.parseString(json).getAsJsonObject());
    }
}
