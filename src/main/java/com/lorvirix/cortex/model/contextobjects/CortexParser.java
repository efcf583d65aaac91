package com.lorvirix.cortex.model.contextobjects;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Response;

public class CortexParser {

    /**
     * Reads the whole body, so the response can be parsed only once. Null when the body is not a
     * JSON object or cannot be read.
     */
    public JsonObject parseOkHttpResponse(Response response) {
        try {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }
}
