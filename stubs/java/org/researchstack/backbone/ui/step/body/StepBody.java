// Stand-in for the ResearchStack "backbone" library (the fork the app used): a small local replacement, own code written from its callers.
package org.researchstack.backbone.ui.step.body;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;

import org.researchstack.backbone.result.StepResult;

/** Shows one step; implementations have a (Step, StepResult) constructor. */
public interface StepBody {
    int VIEW_TYPE_DEFAULT = 0;
    int VIEW_TYPE_COMPACT = 1;
    /** The fork's own: whether the step on screen still has no answer. */
    MutableLiveData<Boolean> isStepEmpty = new MutableLiveData<>();

    View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent);

    StepResult getStepResult(boolean skipped);

    BodyAnswer getBodyAnswerState();
}
