package com.lorvirix.axon.model.researchstack.steps.active;

import org.researchstack.backbone.step.Step;

/**
 * A timed part of an active task (walk or rest), shown by RSTimedBody.
 */
public class RSTimedStep extends Step {
    private final int duration;

    public RSTimedStep(String identifier, String title, int duration) {
        super(identifier);
        setTitle(title);
        this.duration = duration;
    }

    /**
     * In seconds.
     */
    public int getDuration() {
        return duration;
    }

    @Override
    public Class<?> getStepBodyClass() {
        return RSTimedBody.class;
    }
}
