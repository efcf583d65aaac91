/*
 * Routes the app at start-up. onCreate asks StudyRepository for the study and branches in its
 * main-thread callback. A fault or a missing study closes the app with a toast. The intro runs
 * through startActivityForResult, and its result is handled in onActivityResult. launchNext picks
 * MainActivity or LoginActivity from Cortex's current user. Every path ends in finish, so this
 * screen does not stay on the back stack.
 */
package com.lorvirix.axon.flask.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.lorvirix.axon.MDAxon
import com.lorvirix.axon.flask.R
import com.lorvirix.axon.flask.repositories.StudyRepository
import com.lorvirix.axon.flask.repositories.UserRepository
import com.lorvirix.axon.flask.ui.intro.IntroActivity
import com.lorvirix.axon.flask.ui.login.LoginActivity
import com.lorvirix.axon.flask.ui.main.MainActivity
import com.lorvirix.axon.flask.utils.getLocalizedString
import com.lorvirix.axon.flask.utils.appprefs.PatientAppPreferences
import org.koin.android.ext.android.inject
import java.util.Locale

/**
 * Loads the study, shows the intro once, then opens the tasks when logged in or the login screen.
 */
class LaunchActivity : AppCompatActivity() {

    private val axon: MDAxon by inject()
    private val studyRepository: StudyRepository by inject()
    private val userRepository: UserRepository by inject()
    private val preferences: PatientAppPreferences by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        studyRepository.loadStudy { study, fault ->
            when {
                // A fault is checked first; its text uses the preferred locale, or the device
                // default when none is stored.
                fault != null -> close(axon.getLocalizedError(fault, preferences.preferredLocale ?: Locale.getDefault()))
                // No fault and no study means the organization returned no study.
                study == null -> close(getLocalizedString(this, preferences.preferredLocale, R.string.main_no_study_text))
                !preferences.hasBeenIntroduced -> startActivityForResult(Intent(this, IntroActivity::class.java), kIntroRequestCode)
                else -> launchNext()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == kIntroRequestCode) {
            // Any result other than RESULT_OK, such as leaving the intro with Back, ends start-up
            // without opening the next screen.
            if (resultCode == RESULT_OK) launchNext() else finish()
        }
    }

    private fun close(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        finish()
    }

    private fun launchNext() {
        // A non-null current user counts as logged in.
        val next = if (userRepository.currentUser != null) MainActivity::class.java else LoginActivity::class.java
        startActivity(Intent(this, next))
        finish()
    }

    companion object {
        /**
         * Used only to recognize the intro's result in onActivityResult.
         */
        const val kIntroRequestCode = 1
    }
}
