package com.lorvirix.axon.model.researchstack.steps.active;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirix.axon.R;

import java.util.Locale;

import org.researchstack.backbone.result.StepResult;
import org.researchstack.backbone.step.Step;
import org.researchstack.backbone.ui.step.body.BodyAnswer;
import org.researchstack.backbone.ui.step.body.StepBody;

/**
 * Shows the step's title and a countdown; the step stays invalid until the time has passed. The
 * answer is the duration in seconds.
 */
public class RSTimedBody implements StepBody {
    private final RSTimedStep step;
    private final StepResult<String> result;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int remaining;
    private TextView countdown;

    public RSTimedBody(Step step, StepResult result) {
        this.step = (RSTimedStep) step;
        this.result = result == null ? new StepResult<>(step) : result;
        // A step answered before (a retried task) is not timed again.
        remaining = this.result.getResult() == null ? this.step.getDuration() : 0;
        StepBody.isStepEmpty.postValue(remaining > 0);
    }

    @Override
    public View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent) {
        Context context = parent.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView title = new TextView(context);
        title.setText(step.getTitle());
        title.setTextColor(step.getPrincipalTextColor());
        title.setTextSize(20);
        countdown = new TextView(context);
        countdown.setTextColor(step.getPrincipalTextColor());
        countdown.setTextSize(48);
        layout.addView(title);
        layout.addView(countdown);
        handler.removeCallbacksAndMessages(null);
        tick();
        return layout;
    }

    private void tick() {
        countdown.setText(String.format(Locale.US, "%d:%02d", remaining / 60, remaining % 60));
        if (remaining > 0) {
            handler.postDelayed(() -> {
                remaining--;
                if (remaining == 0) {
                    StepBody.isStepEmpty.postValue(false);
                }
                tick();
            }, 1000);
        }
    }

    @Override
    public StepResult getStepResult(boolean skipped) {
        result.setResult(skipped || remaining > 0 ? null : String.valueOf(step.getDuration()));
        return result;
    }

    @Override
    public BodyAnswer getBodyAnswerState() {
        return remaining > 0 ? new BodyAnswer(false, R.string.md_timed_step_wait) : BodyAnswer.VALID;
    }
}
