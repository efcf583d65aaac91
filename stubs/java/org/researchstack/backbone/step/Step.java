// Stand-in for the ResearchStack "backbone" library (the fork the app used): a small local replacement, own code written from its callers.
package org.researchstack.backbone.step;

import java.io.Serializable;

public class Step implements Serializable {
    private final String identifier;
    private String title;
    private String text;
    private boolean optional;
    private int colorPrimary, colorSecondary, principalTextColor, secondaryTextColor;

    public Step(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() { return identifier; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public boolean isOptional() { return optional; }
    public void setOptional(boolean optional) { this.optional = optional; }

    /** The StepBody class that shows this step; the subclasses name theirs. */
    public Class<?> getStepBodyClass() { return null; }

    public int getColorPrimary() { return colorPrimary; }
    public int getColorSecondary() { return colorSecondary; }
    public int getPrincipalTextColor() { return principalTextColor; }
    public int getSecondaryTextColor() { return secondaryTextColor; }

    public void setColors(int primary, int secondary, int principalText, int secondaryText) {
        colorPrimary = primary;
        colorSecondary = secondary;
        principalTextColor = principalText;
        secondaryTextColor = secondaryText;
    }
}
