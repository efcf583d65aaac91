// Stand-in for the ResearchStack "backbone" library (the fork the app used): a small local replacement, own code written from its callers.
package org.researchstack.backbone.step;

import org.researchstack.backbone.answerformat.AnswerFormat;

public class QuestionStep extends Step {
    private AnswerFormat answerFormat;
    private String placeholder;

    public QuestionStep(String identifier) {
        super(identifier);
    }

    public AnswerFormat getAnswerFormat() { return answerFormat; }
    public void setAnswerFormat(AnswerFormat answerFormat) { this.answerFormat = answerFormat; }
    public String getPlaceholder() { return placeholder; }
    public void setPlaceholder(String placeholder) { this.placeholder = placeholder; }
}
