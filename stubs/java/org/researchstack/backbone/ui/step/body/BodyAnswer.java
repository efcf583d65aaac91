// Stand-in for the ResearchStack "backbone" library (the fork the app used): a small local replacement, own code written from its callers.
package org.researchstack.backbone.ui.step.body;

import android.content.Context;

import org.researchstack.backbone.utils.LocaleUtils;

public class BodyAnswer {
    public static final BodyAnswer VALID = new BodyAnswer(true, 0);
    public static final BodyAnswer INVALID = new BodyAnswer(false, 0);

    private final boolean isValid;
    private final int reason;
    private final String[] params;

    public BodyAnswer(boolean isValid, int reason, String... params) {
        this.isValid = isValid;
        this.reason = reason;
        this.params = params;
    }

    public boolean isValid() { return isValid; }
    public int getReason() { return reason; }

    /** The reason string (with its params) in the preferred locale; "" for a reason of 0. */
    public String getString(Context context) {
        return reason == 0 ? "" : LocaleUtils.getLocalizedString(context, reason, (Object[]) params);
    }
}
