package com.lorvirix.axon.flask.ui.tasks.consent

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.lorvirix.axon.flask.R
import com.lorvirix.axon.flask.repositories.TasksRepository
import com.lorvirix.axon.flask.utils.appprefs.PatientAppPreferences
import com.lorvirix.axon.flask.utils.getLocalizedString
import com.lorvirix.axon.flask.utils.observe
import com.lorvirix.axon.utils.AxonUtils
import com.lorvirix.cortex.model.primitives.ObjectId

import org.koin.android.ext.android.inject

/**
 * Shows the consent document signed by the task "study_object_id", its signer and date, or the
 * fault's message. Continue answers RESULT_OK.
 */
class ConsentCompleteActivity : AppCompatActivity() {

    private val tasksRepository: TasksRepository by inject()

    private val preferences: PatientAppPreferences by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consent_complete)
        val locale = preferences.preferredLocale
        findViewById<TextView>(R.id.consentTitle).text = getLocalizedString(this, locale, R.string.consent_complete_title)
        findViewById<Button>(R.id.consentContinueButton).let {
            it.text = getLocalizedString(this, locale, R.string.continue_button_text)
            it.setOnClickListener {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        val taskId = intent.getSerializableExtra("study_object_id") as ObjectId
        observe(tasksRepository.fetchConsentDocument(taskId)) { response ->
            response.signedConsent?.let {
                findViewById<TextView>(R.id.consentDocument).text = it.document
                findViewById<TextView>(R.id.consentSigner).text =
                    String.format(getLocalizedString(this, locale, R.string.consent_signed_by), it.signer)
                findViewById<TextView>(R.id.consentDate).text =
                    String.format(getLocalizedString(this, locale, R.string.consent_signed_on), AxonUtils.reformatDateTimeForLocale(this, it.signedDate))
            } ?: run {
                findViewById<TextView>(R.id.consentDocument).text = response.fault?.message
            }
        }
    }
}
