// Stand-in for the ResearchStack "backbone" library (the fork the app used): a small local replacement, own code written from its callers.
package org.researchstack.backbone.utils;

import android.content.Context;

import java.util.Locale;

public class LocaleUtils {
    public static Locale getPreferredLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static String getLocalizedString(Context context, int resId, Object... formatArgs) {
        // The context's resources already speak the preferred (first configured) locale.
        return formatArgs.length == 0 ? context.getString(resId) : context.getString(resId, formatArgs);
    }
}
