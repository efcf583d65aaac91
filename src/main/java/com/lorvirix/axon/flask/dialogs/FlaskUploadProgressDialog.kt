/*
 * Shows a modal dialog with a spinner and a message, built in code rather than from a layout.
 * Callers get an instance from dialog(activity) and use show and dismiss. onLocaleChanged re-reads
 * the message in the stored preferred locale; init calls it once, and callers call it again after
 * the locale changes. isShowing mirrors the wrapped AlertDialog.
 */
package com.lorvirix.axon.flask.dialogs

import android.app.Activity
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.lorvirix.axon.flask.R
import com.lorvirix.axon.flask.utils.AppUtils
import com.lorvirix.axon.flask.utils.appprefs.PatientAppPreferences
import com.lorvirix.axon.flask.utils.getLocalizedString

/**
 * A non-cancelable dialog with a spinner and the localized upload message.
 */
class FlaskUploadProgressDialog private constructor(private val activity: Activity) {

    /**
     * Read again on each onLocaleChanged, so a locale changed after construction is picked up.
     */
    private val preferences = PatientAppPreferences(activity)

    private val messageView = TextView(activity)

    private val dialog: AlertDialog

    val isShowing: Boolean
        get() = dialog.isShowing

    init {
        // 24dp is converted to pixels with the activity's density, for example 48 px at density 2.
        val padding = AppUtils.convertDpToPixel(24f, activity).toInt()
        // Only left padding is set, to separate the text from the spinner.
        messageView.setPadding(padding, 0, 0, 0)
        val content = LinearLayout(activity)
        content.gravity = Gravity.CENTER_VERTICAL
        content.setPadding(padding, padding, padding, padding)
        content.addView(ProgressBar(activity))
        content.addView(messageView)
        // With setCancelable(false), Back and taps outside do not close the dialog; only dismiss()
        // does.
        dialog = AlertDialog.Builder(activity).setView(content).setCancelable(false).create()
        // Runs after messageView and dialog exist, and gives the message its first text.
        onLocaleChanged()
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()

    fun onLocaleChanged() {
        messageView.text = getLocalizedString(activity, preferences.preferredLocale, R.string.upload_progress_message)
    }

    companion object {
        /**
         * The only way to create an instance, because the constructor is private.
         */
        fun dialog(activity: Activity): FlaskUploadProgressDialog = FlaskUploadProgressDialog(activity)
    }
}
