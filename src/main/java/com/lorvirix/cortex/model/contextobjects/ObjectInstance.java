package com.lorvirix.cortex.model.contextobjects;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lorvirix.cortex.Constants;
import com.lorvirix.cortex.model.primitives.ObjectId;
import com.lorvirix.cortex.model.primitives.Reference;

import java.util.ArrayList;
import java.util.List;

/**
 * A context object as received from the server. Property readers give null (false for booleans)
 * when the property is missing or JSON null.
 */
public class ObjectInstance {

    private final JsonObject json;

    public ObjectInstance(JsonObject json) {
        this.json = json;
    }

    public JsonObject getJson() {
        return json;
    }

    public ObjectId getId() {
        String id = stringValueWithPropertyName(Constants.kId);
        return id == null ? null : new ObjectId(id);
    }

    private JsonElement property(String name) {
        JsonElement e = json.get(name);
        return e == null || e.isJsonNull() ? null : e;
    }

    public String stringValueWithPropertyName(String name) {
        JsonElement e = property(name);
        return e == null ? null : e.getAsString();
    }

    public Number numberValueWithPropertyName(String name) {
        JsonElement e = property(name);
        return e == null ? null : e.getAsNumber();
    }

    public boolean booleanValueWithPropertyName(String name) {
        JsonElement e = property(name);
        return e != null && e.getAsBoolean();
    }

    public Reference referenceValueWithPropertyName(String name) {
        JsonElement e = property(name);
        return e != null && e.isJsonObject() && e.getAsJsonObject().has(Constants.kId) ? new Reference(e.getAsJsonObject()) : null;
    }

    /**
     * An array gives a List whose objects are ReferencePropertyInstances and whose other elements
     * are plain values; a primitive gives its String, Number or Boolean, an object null.
     */
    public Object valueForPropertyWithName(String name) {
        return value(property(name));
    }

    private static Object value(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement element : e.getAsJsonArray()) {
                list.add(element.isJsonObject()
                        ? new ReferencePropertyInstance(new Reference(element.getAsJsonObject())) : value(element));
            }
            return list;
        }
        if (!e.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? (Object) p.getAsBoolean() : p.isNumber() ? p.getAsNumber() : p.getAsString();
    }
}
