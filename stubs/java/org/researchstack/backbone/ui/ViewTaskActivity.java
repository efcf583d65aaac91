// Stand-in for the ResearchStack "backbone" library's task runner (the fork the app used): a small local replacement, own code written from its callers.
package org.researchstack.backbone.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.researchstack.backbone.result.StepResult;
import org.researchstack.backbone.result.TaskResult;
import org.researchstack.backbone.step.Step;
import org.researchstack.backbone.ui.step.body.BodyAnswer;
import org.researchstack.backbone.ui.step.body.StepBody;

import java.util.ArrayList;

/** Shows the steps one by one and returns their TaskResult under EXTRA_TASK_RESULT. */
public class ViewTaskActivity extends AppCompatActivity {
    public static final String EXTRA_TASK_RESULT = "ViewTaskActivity.ExtraTaskResult";
    public static final String EXTRA_COLOR_PRIMARY = "ViewTaskActivity.ExtraColorPrimary";
    public static final String EXTRA_COLOR_PRIMARY_DARK = "ViewTaskActivity.ExtraColorPrimaryDark";
    public static final String EXTRA_COLOR_SECONDARY = "ViewTaskActivity.ExtraColorSecondary";
    public static final String EXTRA_PRINCIPAL_TEXT_COLOR = "ViewTaskActivity.ExtraPrincipalTextColor";
    public static final String EXTRA_SECONDARY_TEXT_COLOR = "ViewTaskActivity.ExtraSecondaryTextColor";
    public static final String EXTRA_ACTION_FAILED_COLOR = "ViewTaskActivity.ExtraActionFailedColor";
    private static final String EXTRA_TASK = "ViewTaskActivity.ExtraTask";
    private static final String EXTRA_TASK_ID = "ViewTaskActivity.ExtraTaskId";

    private ArrayList<Step> steps;
    private TaskResult previous;
    private TaskResult taskResult;
    private int index;
    private StepBody body;
    private int primary, secondary, principalText, secondaryText;
    private TextView stepNumber, error;
    private FrameLayout container;
    private Button skip, next;

    public static Intent newIntent(Context context, String taskId, ArrayList<Step> steps, TaskResult previous) {
        Intent intent = new Intent(context, ViewTaskActivity.class)
                .putExtra(EXTRA_TASK, steps).putExtra(EXTRA_TASK_ID, taskId);
        if (previous != null) {
            intent.putExtra(EXTRA_TASK_RESULT, previous);
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved state is ignored, so after a configuration change the task starts again at the
        // first step with an empty result, unlike ResearchStack, which restores the current step
        // and the results so far.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        steps = (ArrayList<Step>) intent.getSerializableExtra(EXTRA_TASK);
        previous = (TaskResult) intent.getSerializableExtra(EXTRA_TASK_RESULT);
        taskResult = new TaskResult(intent.getStringExtra(EXTRA_TASK_ID));
        primary = intent.getIntExtra(EXTRA_COLOR_PRIMARY, 0xFF1976D2);
        secondary = intent.getIntExtra(EXTRA_COLOR_SECONDARY, 0xFF03A9F4);
        principalText = intent.getIntExtra(EXTRA_PRINCIPAL_TEXT_COLOR, Color.BLACK);
        secondaryText = intent.getIntExtra(EXTRA_SECONDARY_TEXT_COLOR, Color.GRAY);
        getWindow().setStatusBarColor(intent.getIntExtra(EXTRA_COLOR_PRIMARY_DARK, 0xFF0D47A1));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primary));
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        stepNumber = new TextView(this);
        stepNumber.setTextColor(secondaryText);
        container = new FrameLayout(this);
        error = new TextView(this);
        error.setTextColor(intent.getIntExtra(EXTRA_ACTION_FAILED_COLOR, Color.RED));
        LinearLayout buttons = new LinearLayout(this);
        skip = new Button(this);
        skip.setText("Skip");
        skip.setOnClickListener(v -> store(true));
        next = new Button(this);
        next.setBackgroundColor(primary);
        next.setTextColor(Color.WHITE);
        next.setOnClickListener(v -> onNext());
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(skip, half);
        buttons.addView(next, half);
        root.addView(stepNumber);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(error);
        root.addView(buttons);
        setContentView(root);
        showStep();
    }

    private void showStep() {
        Step step = steps.get(index);
        step.setColors(primary, secondary, principalText, secondaryText);
        StepResult result = previous == null ? null : previous.getStepResult(step.getIdentifier());
        try {
            body = (StepBody) step.getStepBodyClass().getConstructor(Step.class, StepResult.class)
                    .newInstance(step, result);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        container.removeAllViews();
        container.addView(body.getBodyView(StepBody.VIEW_TYPE_COMPACT, getLayoutInflater(), container));
        stepNumber.setText(String.format("Step %d of %d", index + 1, steps.size()));
        error.setVisibility(View.GONE);
        skip.setVisibility(step.isOptional() ? View.VISIBLE : View.GONE);
        next.setText(index == steps.size() - 1 ? "Done" : "Next");
    }

    private void onNext() {
        BodyAnswer answer = body.getBodyAnswerState();
        if (answer.isValid()) {
            store(false);
        } else {
            error.setText(answer.getString(this));
            error.setVisibility(View.VISIBLE);
        }
    }

    private void store(boolean skipped) {
        taskResult.setStepResultForStepIdentifier(steps.get(index).getIdentifier(), body.getStepResult(skipped));
        if (++index < steps.size()) {
            showStep();
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TASK_RESULT, taskResult));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back cancels the whole task in this stub, whereas ResearchStack's activity first returns
        // to the previous step and only leaves from the first one.
        setResult(RESULT_CANCELED);
        finish();
    }
}
