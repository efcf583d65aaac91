/*
 * Renders and records the answer to a date or date-time step. Tapping the text field opens a date
 * picker, and for date-time steps a time picker follows; the chosen value is written into a
 * StepResult<String>. A saved answer is shown in the device's locale format and also sets where
 * the pickers open, while the step's default, minimum and maximum dates bound the dialogs.
 * getBodyView has to run before the other methods, because it stores the context, view type and
 * views that getBodyAnswerState and the picker callbacks use. The shared isStepEmpty flag is set
 * to true on construction and to false once an answer is restored or a date is picked.
 */
package com.lorvirix.axon.model.researchstack.steps.time.date;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lorvirix.axon.R;
import com.lorvirix.axon.model.researchstack.view.MDEditText;
import com.lorvirix.axon.utils.AxonUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.researchstack.backbone.result.StepResult;
import org.researchstack.backbone.step.Step;
import org.researchstack.backbone.ui.step.body.BodyAnswer;
import org.researchstack.backbone.ui.step.body.StepBody;
import org.researchstack.backbone.utils.LocaleUtils;
import org.researchstack.backbone.utils.TextUtils;

public class RSDatetimeBody implements StepBody {
    public RSDateTimeStep step;
    public StepResult<String> result;
    public Context context;
    public Resources resources;

    public MDEditText textEntry;
    public TextView question;
    public TextView invalidTime;

    public int defaultYear;
    public int defaultMonth;
    public int defaultDay;

    public int defaultHour;
    public int defaultMinute;

    public int viewType;

    /**
     * The cast means only RSDateTimeStep instances are accepted; a null result is replaced with a
     * fresh one so later calls can write to it.
     */
    public RSDatetimeBody(Step step, StepResult result) {
        this.step = (RSDateTimeStep) step;
        this.result = result == null ? new StepResult<>(step) : result;

        StepBody.isStepEmpty.postValue(true);
    }

    /**
     * Hidden steps always pass. Otherwise the question colour is reset first, so an earlier
     * emphasis clears once an answer exists. A missing required answer only gets the emphasis
     * colour and an error message when viewType is 1; other view types get plain INVALID.
     */
    @Override
    public BodyAnswer getBodyAnswerState() {
        if (step.hideStep()) {
            return BodyAnswer.VALID;
        }
        updateTextColorCompat(question, R.color.md_step_text_entry_color);
        if (isFieldConsideredValid()) {
            return BodyAnswer.VALID;
        } else if (viewType == 1) {
            updateTextColorCompat(question, R.color.emphasis);
            return new BodyAnswer(false, R.string.md_datetime_step_invalid);
        } else {
            return BodyAnswer.INVALID;
        }
    }

    @Override
    public View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent) {
        if (step.hideStep()) {
            // This is an exact, case-sensitive match on the title, unlike the case-insensitive
            // match on the question text used for the max-date cap below.
            if(step.getTitle().equals("Date of Birth")) {
                // Hidden date of birth step gets a fixed default answer
                this.result.setResult(AxonUtils.generateDatetime(AxonUtils.normalizeDate(1970,0,1),null));
            }
            return inflater.inflate(R.layout.md_body_empty_step, parent, false);
        }

        View stepBodyView = inflater.inflate(R.layout.md_body_datetime_step, parent, false);
        // Stored here because getBodyAnswerState and the picker callbacks need them after the view
        // is built.
        context = parent.getContext();
        resources = parent.getResources();
        this.viewType = viewType;

        textEntry = stepBodyView.findViewById(R.id.step_edittext);
        textEntry.styleView(step.getColorSecondary());

        // A placeholder from the step is treated as a date string and reformatted for the locale;
        // without one, a generic localized hint is used.
        if (TextUtils.isEmpty(step.getPlaceholder())) {
            textEntry.setHint(LocaleUtils.getLocalizedString(context, R.string.rsb_hint_step_body_text));
        } else {
            String placeholder = step.getPlaceholder();
            textEntry.setHint(AxonUtils.reformatDateForLocale(context, placeholder));
        }


        question = stepBodyView.findViewById(R.id.question);
        question.setText(step.getQuestion());
        question.setTextColor(step.getPrincipalTextColor());

        invalidTime = stepBodyView.findViewById(R.id.invalid_time);
        invalidTime.setVisibility(View.GONE);

        // getResult and the "answer" entry of getResults read the same stored value, so either can
        // be used to read back the saved answer.
        if (!TextUtils.isEmpty(result.getResult())) {

            // Once a value has been set for this step, emit that it is no longer empty
            StepBody.isStepEmpty.postValue(false);


            String date = result.getResults().get("answer");

            String dateText = "";
            if (step.getDateOnly()) {
                dateText = AxonUtils.reformatDateForLocale(context, date);
            } else {
                dateText = AxonUtils.reformatDateTimeForLocale(context, date);
            }
            // Set field text
            textEntry.setText(dateText);

            // The pickers reopen on the restored answer: a date (yyyy-MM-dd) is read as a UTC
            // midnight, a UTC date-time in the device's zone, where it was picked.
            Calendar restored = step.getDateOnly() ? new GregorianCalendar(TimeZone.getTimeZone("UTC")) : Calendar.getInstance();
            // Appending "T00:00:00.000Z" to a yyyy-MM-dd date lets the same UTC parser handle both
            // answer shapes. If parsing yields null, the default fields keep whatever values they
            // already had.
            Date saved = AxonUtils.parseUtcDate(step.getDateOnly() ? date + "T00:00:00.000Z" : date);
            if (saved != null) {
                restored.setTime(saved);
                defaultYear = restored.get(Calendar.YEAR);
                defaultMonth = restored.get(Calendar.MONTH);
                defaultDay = restored.get(Calendar.DAY_OF_MONTH);
                defaultHour = restored.get(Calendar.HOUR_OF_DAY);
                defaultMinute = restored.get(Calendar.MINUTE);
            }
        }

        // Set date picker and set result if valid date
        textEntry.setOnClickListener(view -> {
            // The default date is read in UTC, so its year, month and day fields match the UTC
            // date rather than shifting with the device's zone.
            Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));

            if (step.getDefaultDate() != null) {
                calendar.setTime(step.getDefaultDate());

                // The default date's time is only used for an empty date-time field; once a value
                // has been shown, the picked or restored time is kept.
                if (!step.getDateOnly() && textEntry.getText().toString().isEmpty()) {
                    // Set to default time of date
                    defaultHour = calendar.get(Calendar.HOUR_OF_DAY);
                    defaultMinute = calendar.get(Calendar.MINUTE);
                }
            } else {
                // Set to today
                calendar = Calendar.getInstance();
            }

            // The date fields are likewise only reset from the calendar while the field is empty,
            // so reopening the picker starts at the last picked or restored date.
            if (textEntry.getText().toString().isEmpty()) {
                defaultYear = calendar.get(Calendar.YEAR);
                defaultMonth = calendar.get(Calendar.MONTH);
                defaultDay = calendar.get(Calendar.DAY_OF_MONTH);
            }
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    context, R.style.Axon_Step_DatePicker, (datePicker, year, month, day) -> {

                // The picked values are stored in fields so the time dialog and any later
                // reopening start from them.
                defaultDay = day;
                defaultMonth = month;
                defaultYear = year;

                String normalizedDate = AxonUtils.normalizeDate(defaultYear, defaultMonth, defaultDay);

                if (step.getDateOnly()) {
                    textEntry.setText(AxonUtils.reformatDateForLocale(context, normalizedDate));
                    // A date-only answer is built by generateDatetime with no time part; date-only
                    // steps have no check here beyond the bounds set on the picker.
                    result.setResult(AxonUtils.generateDatetime(normalizedDate, null));
                } else {
                    TimePickerDialog timePickerDialog = new TimePickerDialog(context,
                            R.style.Axon_Step_DatePicker, (timePicker, hour, minute) -> {
                        defaultHour = hour;
                        defaultMinute = minute;
                        // Min and max dates are compared against the full date and time, because
                        // the date picker can only limit which day is chosen.
                        Date date = AxonUtils.generateDate(defaultYear, defaultMonth, defaultDay,
                                defaultHour, defaultMinute);

                        if ((step.getMinDate() != null && date.before(step.getMinDate())) ||
                                (step.getMaxDate() != null && date.after(step.getMaxDate()))) {

                            invalidTime.setText(LocaleUtils.getLocalizedString(context,
                                    R.string.md_datetime_step_time_invalid,
                                    AxonUtils.reformatDateTimeForLocale(context, step.getMinDate()),
                                    AxonUtils.reformatDateTimeForLocale(context, step.getMaxDate())));
                            invalidTime.setVisibility(View.VISIBLE);
                            // An out-of-range time clears the answer, so getBodyAnswerState fails
                            // unless the step is optional.
                            result.setResult(null);
                        } else {
                            String datetime = AxonUtils.generateDatetimeStringResponse(defaultYear,
                                    defaultMonth, defaultDay, defaultHour, defaultMinute);

                            invalidTime.setVisibility(View.GONE);
                            result.setResult(datetime);

                        }

                        // The field shows the chosen date and time even when it was rejected, next
                        // to the visible error text.
                        textEntry.setText(String.format("%s %s",
                                AxonUtils.reformatDateForLocale(context, normalizedDate),
                                AxonUtils.formatTimeForUI(defaultHour, defaultMinute)));

                    }, defaultHour, defaultMinute, false);
                    timePickerDialog.setTitle(LocaleUtils.getLocalizedString(context, R.string.md_datetime_step_select_time));
                    timePickerDialog.show();
                }
                // This runs as soon as a date is picked, including for date-time steps where the
                // time dialog is still open.
                StepBody.isStepEmpty.postValue(false);

            }, defaultYear, defaultMonth, defaultDay);
            datePickerDialog.setTitle(LocaleUtils.getLocalizedString(context, R.string.md_datetime_step_select_date));
            if (step.getMinDate() != null) {
                datePickerDialog.getDatePicker().setMinDate(step.getMinDate().getTime());
            }
            // updateDate moves the picker to the computed defaults, which are either the step's
            // default date or the last picked value.
            if (step.getDefaultDate() != null) {
                datePickerDialog.getDatePicker().updateDate(defaultYear, defaultMonth, defaultDay);
            }
            if (step.getMaxDate() != null) {
                datePickerDialog.getDatePicker().setMaxDate(step.getMaxDate().getTime());
            } else if("Date of Birth".equalsIgnoreCase((String) this.question.getText())){
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            }
            datePickerDialog.show();
        });
        Resources res = parent.getResources();
        // The body fills the parent's width, with the step's left and right margins applied.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int leftMargin = res.getDimensionPixelSize(R.dimen.md_step_margin_left);
        int rightMargin = res.getDimensionPixelSize(R.dimen.md_step_margin_right);
        layoutParams.leftMargin = leftMargin;
        layoutParams.rightMargin = rightMargin;
        stepBodyView.setLayoutParams(layoutParams);

        return stepBodyView;
    }


    @Override
    public StepResult getStepResult(boolean skipped) {
        // A skipped step keeps no answer, even if one was picked before.
        if (skipped) {
            result.setResult(null);
        }
        return result;
    }

    /**
     * A step passes if it is optional or if any non-null answer is stored; range checks happen
     * earlier, when the answer is set.
     */
    private boolean isFieldConsideredValid() {
        boolean hasAnswer = result != null && result.getResult() != null;
        return step.isOptional() || hasAnswer;
    }

    private void updateTextColorCompat(@Nullable TextView textView, @ColorRes int colorId) {
        // Until getBodyView has run, both the views and the context are null, so colour updates do
        // nothing.
        if (textView != null && context != null) {
            textView.setTextColor(ContextCompat.getColor(context, colorId));
        }
    }
}
