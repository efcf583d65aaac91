/*
 * Builds a query parameter map that copies the given extra parameters and adds the pipeline array
 * as JSON text.
 */
package com.lorvirix.cortex.api;

import com.google.gson.JsonArray;
import com.lorvirix.cortex.Constants;

import java.util.HashMap;
import java.util.Map;

public class APIParameterFactory {

    public static Map<String, String> parametersWithPipeline(JsonArray pipeline, Map<String, String> others) {
        Map<String, String> parameters = new HashMap<>();
        if (others != null) {
            parameters.putAll(others);
        }
        // This is put after the copy, so a pipeline key in others is overwritten.
        parameters.put(Constants.kPipeline, pipeline.toString());
        return parameters;
    }
}
