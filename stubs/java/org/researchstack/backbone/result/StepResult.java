// Stand-in for the ResearchStack "backbone" library (the fork the app used): a small local replacement, own code written from its callers.
package org.researchstack.backbone.result;

import org.researchstack.backbone.step.Step;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class StepResult<T> implements Serializable {
    private static final String ANSWER = "answer";
    private final String identifier;
    private final Map<String, T> results = new LinkedHashMap<>();

    public StepResult(Step step) {
        identifier = step.getIdentifier();
    }

    public String getIdentifier() { return identifier; }
    public T getResult() { return results.get(ANSWER); }
    public void setResult(T result) { results.put(ANSWER, result); }
    public Map<String, T> getResults() { return results; }
}
