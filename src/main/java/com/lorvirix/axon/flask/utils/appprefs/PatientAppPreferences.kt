package com.lorvirix.axon.flask.utils.appprefs

import android.content.Context
import java.util.Locale

class PatientAppPreferences(context: Context) {

    private val preferences = context.getSharedPreferences("patient_app_prefs", Context.MODE_PRIVATE)

    var hasBeenIntroduced: Boolean
        get() = preferences.getBoolean(kHasBeenIntroduced, false)
        set(value) = preferences.edit().putBoolean(kHasBeenIntroduced, value).apply()

    val isBackgroundFaderAnimationEnabled: Boolean
        get() = preferences.getBoolean(kBackgroundFaderAnimationEnabled, true)

    /**
     * Stored as a language tag; null when none was chosen.
     */
    var preferredLocale: Locale?
        get() = preferences.getString(kPreferredLocale, null)?.let { Locale.forLanguageTag(it) }
        set(value) = preferences.edit().putString(kPreferredLocale, value?.toLanguageTag()).apply()

    companion object {
        const val kHasBeenIntroduced = "has_been_introduced"
        const val kBackgroundFaderAnimationEnabled = "background_fader_animation_enabled"
        const val kPreferredLocale = "preferred_locale"
    }
}
