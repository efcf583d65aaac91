package com.lorvirix.axon.model.researchstack.steps.text;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirix.axon.R;
import com.lorvirix.axon.model.researchstack.view.MDEditText;

import org.researchstack.backbone.result.StepResult;
import org.researchstack.backbone.step.Step;
import org.researchstack.backbone.ui.step.body.BodyAnswer;
import org.researchstack.backbone.ui.step.body.StepBody;
import org.researchstack.backbone.utils.LocaleUtils;
import org.researchstack.backbone.utils.TextUtils;

/**
 * Free-text answer of an RSTextStep; an empty field is a null answer.
 */
public class RSTextBody implements StepBody {
    private final RSTextStep step;
    private final StepResult<String> result;

    public RSTextBody(Step step, StepResult result) {
        this.step = (RSTextStep) step;
        this.result = result == null ? new StepResult<>(step) : result;
        StepBody.isStepEmpty.postValue(TextUtils.isEmpty(this.result.getResult()));
    }

    @Override
    public View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.md_body_text_step, parent, false);
        TextView question = view.findViewById(R.id.question);
        question.setText(step.getTitle());
        question.setTextColor(step.getPrincipalTextColor());

        MDEditText textEntry = view.findViewById(R.id.step_edittext);
        textEntry.styleView(step.getColorSecondary());
        textEntry.setHint(TextUtils.isEmpty(step.getPlaceholder())
                ? LocaleUtils.getLocalizedString(parent.getContext(), R.string.rsb_hint_step_body_text)
                : step.getPlaceholder());
        textEntry.setInputType(InputType.TYPE_CLASS_TEXT
                | (step.getAllowMultipleLines() ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0)
                | (step.getIsSecure() ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0));
        if (step.getMaxTextLength() > 0) {
            textEntry.setFilters(new InputFilter[]{new InputFilter.LengthFilter(step.getMaxTextLength())});
        }
        textEntry.setText(result.getResult());
        textEntry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                result.setResult(s.length() == 0 ? null : s.toString());
                StepBody.isStepEmpty.postValue(s.length() == 0);
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = parent.getResources().getDimensionPixelSize(R.dimen.md_step_margin_left);
        params.rightMargin = parent.getResources().getDimensionPixelSize(R.dimen.md_step_margin_right);
        view.setLayoutParams(params);
        return view;
    }

    @Override
    public StepResult getStepResult(boolean skipped) {
        if (skipped) {
            result.setResult(null);
        }
        return result;
    }

    @Override
    public BodyAnswer getBodyAnswerState() {
        String answer = result.getResult();
        if (TextUtils.isEmpty(answer)) {
            return step.isOptional() ? BodyAnswer.VALID : new BodyAnswer(false, R.string.md_text_step_required);
        }
        if (step.requiresValidation() && step.getValidationRegex() != null && !answer.matches(step.getValidationRegex())) {
            return TextUtils.isEmpty(step.getInvalidMessage())
                    ? new BodyAnswer(false, R.string.md_text_step_invalid)
                    : new BodyAnswer(false, R.string.md_text_step_invalid_message, step.getInvalidMessage());
        }
        return BodyAnswer.VALID;
    }
}
