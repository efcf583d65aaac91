/*
 * Lays out a fixed upload-failure message and Retry and Cancel buttons, all in the stored
 * preferred locale. Every way out sets a result before finish. Retry gives back the incoming
 * extras, so the caller can repeat the upload from the result alone.
 */
package com.lorvirix.axon.flask.ui.error

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.lorvirix.axon.flask.R
import com.lorvirix.axon.flask.utils.appprefs.PatientAppPreferences
import com.lorvirix.axon.flask.utils.getLocalizedString

import org.koin.android.ext.android.inject

/**
 * Told that an upload failed. Retry answers RESULT_OK with the extras it got
 * ("extras_server_error_source", "ViewTaskActivity.ExtraTaskResult"); Cancel and Back answer RESULT_CANCELED.
 */
class ServerErrorActivity : AppCompatActivity() {

    private val preferences: PatientAppPreferences by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_server_error)
        val locale = preferences.preferredLocale
        findViewById<TextView>(R.id.serverErrorMsg).text = getLocalizedString(this, locale, R.string.server_error_msg)
        findViewById<Button>(R.id.serverErrorRetryButton).let {
            it.text = getLocalizedString(this, locale, R.string.retry_button_text)
            it.setOnClickListener {
                // Copies every extra of the launching intent into the result, so the caller gets
                // back exactly what it sent.
                setResult(Activity.RESULT_OK, Intent().putExtras(intent))
                finish()
            }
        }
        findViewById<Button>(R.id.serverErrorCancelButton).let {
            it.text = getLocalizedString(this, locale, R.string.cancel_button_text)
            // Routed through onBackPressed so Cancel and Back give the same result.
            it.setOnClickListener { onBackPressed() }
        }
    }

    /**
     * super is not called, so RESULT_CANCELED is always set before finishing.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
