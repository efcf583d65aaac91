/*
 * A ResearchStack question step that holds the settings for a free-text answer: placeholder,
 * answer format, length limit, multi-line and secure-entry flags, an optional validation pattern
 * with its error message, and an account mapping. Each setting is a public field that a setter
 * writes and a getter returns, with no checks or links between them, and getStepBodyClass names
 * RSTextBody as the view that renders the step.
 */
package com.lorvirix.axon.model.researchstack.steps.text;

import org.researchstack.backbone.answerformat.AnswerFormat;
import org.researchstack.backbone.step.QuestionStep;

public class RSTextStep extends QuestionStep {
    public String placeholder;
    public AnswerFormat answerFormat;
    /**
     * Stays 0 until setMaximumLength is called, and that setter stores any int as given.
     */
    public int maxTextLength = 0;

    public String accountMapping;
    public boolean multipleLines;
    public boolean isSecure;
    public boolean requireValidation;
    public String validationRegex;
    public String invalidMessage;

    /**
     * The format given here can be replaced later through setAnswerFormat.
     */
    public RSTextStep(String identifier, AnswerFormat format) {
        super(identifier);
        answerFormat = format;
    }

    public String getAccountMapping(){
        return accountMapping;
    }

    public boolean getAllowMultipleLines(){
        return multipleLines;
    }

    /**
     * Returns the format held in this class's own field, which is set by the constructor or
     * setAnswerFormat.
     */
    @Override
    public AnswerFormat getAnswerFormat() {
        return answerFormat;
    }

    public String getInvalidMessage(){
        return invalidMessage;
    }

    public boolean getIsSecure(){
        return isSecure;
    }

    public int getMaxTextLength() {
        return maxTextLength;
    }

    @Override
    public String getPlaceholder() {
        return placeholder;
    }

    /**
     * ResearchStack uses this class to choose the body that draws the step.
     */
    @Override
    public Class<?> getStepBodyClass() {
        return RSTextBody.class;
    }

    public String getValidationRegex(){
        return validationRegex;
    }

    public boolean requiresValidation(){
        return requireValidation;
    }

    public void setAccountMapping(String accountMapping){
        this.accountMapping = accountMapping;
    }

    public void setAllowMultipleLines(boolean multipleLines){
        this.multipleLines = multipleLines;
    }

    @Override
    public void setAnswerFormat(AnswerFormat format) {
        answerFormat = format;
    }

    public void setInvalidMessage(String invalidMessage){
        this.invalidMessage = invalidMessage;
    }

    public void setIsSecure(boolean isSecure){
        this.isSecure = isSecure;
    }

    /**
     * Named differently from its getter getMaxTextLength, but both use the same maxTextLength
     * field.
     */
    public void setMaximumLength(int maximumLength) {
        this.maxTextLength = maximumLength;
    }

    @Override
    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setRequireValidation(boolean require){
        requireValidation = require;
    }

    public void setValidationRegex(String regex){
        validationRegex = regex;
    }
}
