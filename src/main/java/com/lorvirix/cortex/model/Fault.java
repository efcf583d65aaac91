/*
 * Holds an error from the Cortex API, or one made locally, with optional nested faults. fromJson
 * reads the top-level fields and recurses into the faults array, turning a server fault tree into
 * a Fault tree. localFault fills only name, code and message. Faults are Serializable so they can
 * be posted as notification objects.
 */
package com.lorvirix.cortex.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvirix.cortex.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A fault as the server sends it, or a local one built by the SDK (named kLocalFaultName).
 */
public class Fault implements Serializable {

    private final String name;
    private final String code;
    private final String message;
    private final String path;
    private final String reason;
    private final List<Fault> subfaults;

    public Fault(String name, String code, String message, String path, String reason, List<Fault> subfaults) {
        this.name = name;
        this.code = code;
        this.message = message;
        this.path = path;
        this.reason = reason;
        this.subfaults = subfaults;
    }

    /**
     * fromJson always gives an empty list rather than null when the faults key is missing or is
     * not an array.
     */
    public static Fault fromJson(JsonObject o) {
        List<Fault> subfaults = new ArrayList<>();
        JsonElement faults = o.get(Constants.kFaults);
        if (faults != null && faults.isJsonArray()) {
            // Each element of the array must be a JSON object, because getAsJsonObject throws
            // otherwise.
            for (JsonElement fault : faults.getAsJsonArray()) {
                subfaults.add(fromJson(fault.getAsJsonObject()));
            }
        }
        return new Fault(string(o, Constants.kName), string(o, Constants.kCode), string(o, Constants.kMessage),
                string(o, Constants.kPath), string(o, Constants.kReason), subfaults);
    }

    public static Fault localFault(String code, String message) {
        return new Fault(Constants.kLocalFaultName, code, message, null, null, new ArrayList<Fault>());
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // A missing key and JSON null both become null.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getPath() {
        return path;
    }

    public String getReason() {
        return reason;
    }

    public List<Fault> getSubfaults() {
        return subfaults;
    }

    @Override
    public String toString() {
        // Null fields print as the word null; for example, name N, code C and no message print as
        // "N C: null".
        return name + " " + code + ": " + message;
    }
}
