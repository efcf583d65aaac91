// Stand-in for the ResearchStack "backbone" library (the fork the app used): a small local replacement, own code written from its callers.
package org.researchstack.backbone.result;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class TaskResult implements Serializable {
    private final String identifier;
    private final Map<String, StepResult> results = new LinkedHashMap<>();

    public TaskResult(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() { return identifier; }
    public Map<String, StepResult> getResults() { return results; }
    public StepResult getStepResult(String stepIdentifier) { return results.get(stepIdentifier); }

    public void setStepResultForStepIdentifier(String stepIdentifier, StepResult result) {
        results.put(stepIdentifier, result);
    }
}
