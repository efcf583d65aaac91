/*
 * Lays out one message and OK and Cancel buttons, with the button texts in the stored preferred
 * locale. Every way out sets a result before finish, so the caller always gets RESULT_OK or
 * RESULT_CANCELED.
 */
package com.lorvirix.axon.flask.ui.error

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.lorvirix.axon.flask.R
import com.lorvirix.axon.flask.utils.appprefs.PatientAppPreferences
import com.lorvirix.axon.flask.utils.getLocalizedString

import org.koin.android.ext.android.inject

/**
 * Shows "extra_form_error_msg". OK answers RESULT_OK; Cancel (shown when "extra_error_show_cancel_key"
 * is true) and Back answer RESULT_CANCELED.
 */
class FormErrorActivity : AppCompatActivity() {

    private val preferences: PatientAppPreferences by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_form_error)
        val locale = preferences.preferredLocale
        // The message is shown as given; a missing extra leaves the text empty.
        findViewById<TextView>(R.id.formErrorMsg).text = intent.getStringExtra("extra_form_error_msg")
        findViewById<Button>(R.id.formErrorOkButton).let {
            it.text = getLocalizedString(this, locale, R.string.ok_button_text)
            it.setOnClickListener {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        findViewById<Button>(R.id.formErrorCancelButton).let {
            it.text = getLocalizedString(this, locale, R.string.cancel_button_text)
            // Cancel stays hidden unless the extra is true, because the default is false.
            it.visibility = if (intent.getBooleanExtra("extra_error_show_cancel_key", false)) View.VISIBLE else View.GONE
            // Cancel goes through onBackPressed so it sets the same result as Back.
            it.setOnClickListener { onBackPressed() }
        }
    }

    /**
     * super is not called, so the result is set to RESULT_CANCELED before finishing.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
