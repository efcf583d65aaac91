/*
 * Builds a ResearchStack question step from a server context object. The constructor reads the
 * type, hidden flag and three date bounds once and keeps them in final fields that the getters
 * return unchanged. RSDatetimeBody is named as the body class that renders the step.
 */
package com.lorvirix.axon.model.researchstack.steps.time.date;

import com.lorvirix.axon.utils.AxonUtils;
import com.lorvirix.cortex.model.contextobjects.ObjectInstance;

import java.util.Date;

import org.researchstack.backbone.step.QuestionStep;

/**
 * Date ("date") or date-time ("datetime") question, shown by RSDatetimeBody.
 */
public class RSDateTimeStep extends QuestionStep {
    private final boolean dateOnly;
    private final boolean hidden;
    private final Date minDate;
    private final Date maxDate;
    private final Date defaultDate;

    public RSDateTimeStep(ObjectInstance instance) {
        // The object must carry an id, because getId gives null when it has none.
        super(instance.getId().stringRepresentation());
        // A c_type other than "date", including a missing one, gives a date-time question.
        dateOnly = "date".equals(instance.stringValueWithPropertyName("c_type"));
        // A missing or JSON null c_hidden reads as false, so the step is shown.
        hidden = instance.booleanValueWithPropertyName("c_hidden");
        minDate = AxonUtils.parseUtcDate(instance.stringValueWithPropertyName("c_minimum_date"));
        maxDate = AxonUtils.parseUtcDate(instance.stringValueWithPropertyName("c_maximum_date"));
        defaultDate = AxonUtils.parseUtcDate(instance.stringValueWithPropertyName("c_default_date"));
    }

    public boolean getDateOnly() {
        return dateOnly;
    }

    public Date getDefaultDate() {
        return defaultDate;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public Date getMinDate() {
        return minDate;
    }

    public String getQuestion() {
        return getTitle();
    }

    @Override
    public Class<?> getStepBodyClass() {
        return RSDatetimeBody.class;
    }

    public boolean hideStep() {
        return hidden;
    }
}
