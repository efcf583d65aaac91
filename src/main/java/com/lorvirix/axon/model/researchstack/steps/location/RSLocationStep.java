package com.lorvirix.axon.model.researchstack.steps.location;

import com.lorvirix.cortex.model.contextobjects.ObjectInstance;

import org.researchstack.backbone.step.QuestionStep;

/**
 * Location question, shown by RSLocationBody; the answer is "latitude:longitude".
 */
public class RSLocationStep extends QuestionStep {
    private final boolean useCurrentLocation;
    private final float defaultZoomLevel;

    public RSLocationStep(ObjectInstance instance) {
        super(instance.getId().stringRepresentation());
        useCurrentLocation = instance.booleanValueWithPropertyName("c_use_current_location");
        Number zoom = instance.numberValueWithPropertyName("c_default_zoom_level");
        defaultZoomLevel = zoom == null ? 15f : zoom.floatValue();
    }

    public float getDefaultZoomLevel() {
        return defaultZoomLevel;
    }

    public String getQuestion() {
        return getTitle();
    }

    @Override
    public Class<?> getStepBodyClass() {
        return RSLocationBody.class;
    }

    public boolean useCurrentLocation() {
        return useCurrentLocation;
    }
}
