/*
 * Signs a user in with email and password. login() checks that both fields are filled and hides
 * any earlier error. It shows progress and calls Cortex's login. The callback moves to the UI
 * thread, hides progress, and then either opens MainActivity and finishes or shows a localized
 * error. The study colours come from StyledAppCompatActivity.
 */
package com.lorvirix.axon.flask.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.lorvirix.axon.MDAxon
import com.lorvirix.axon.flask.R
import com.lorvirix.axon.flask.ui.StyledAppCompatActivity
import com.lorvirix.axon.flask.ui.extensions.willRedirectToLaunchActivity
import com.lorvirix.axon.flask.ui.main.MainActivity
import com.lorvirix.axon.flask.utils.getLocalizedString
import com.lorvirix.axon.flask.utils.appprefs.PatientAppPreferences
import com.lorvirix.cortex.Cortex
import com.lorvirix.cortex.callbacks.ObjectFaultCallback
import com.lorvirix.cortex.model.Fault
import com.lorvirix.cortex.model.contextobjects.Account
import org.koin.android.ext.android.inject
import java.util.Locale

class LoginActivity : StyledAppCompatActivity() {

    private val axon: MDAxon by inject()
    private val cortex: Cortex by inject()
    private val preferences: PatientAppPreferences by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before inflating the layout, because the activity is already finishing.
        if (willRedirectToLaunchActivity(savedInstanceState)) return
        setContentView(R.layout.activity_login)
        findViewById<Button>(R.id.loginButton).setOnClickListener { login() }
    }

    private fun login() {
        val email = findViewById<EditText>(R.id.loginEmail).text.toString()
        val password = findViewById<EditText>(R.id.loginPassword).text.toString()
        // The text is not trimmed, so a field with only spaces counts as filled.
        if (email.isEmpty() || password.isEmpty()) {
            showError(getLocalizedString(this, preferences.preferredLocale, R.string.login_empty_fields))
            return
        }
        // Hides an error left from an earlier attempt before the new request starts.
        findViewById<TextView>(R.id.loginError).visibility = View.GONE
        showProgress(true)
        cortex.login(email, password, object : ObjectFaultCallback<Account> {
            // The account is not used here; success is judged only by a null fault.
            override fun call(account: Account?, fault: Fault?) {
                // Called on okhttp's thread.
                runOnUiThread {
                    showProgress(false)
                    if (fault == null) {
                        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                        finish()
                    } else {
                        // Falls back to the device locale when no preferred locale is stored.
                        showError(axon.getLocalizedError(fault, preferences.preferredLocale ?: Locale.getDefault()))
                    }
                }
            }
        })
    }

    private fun showError(message: String) {
        val error = findViewById<TextView>(R.id.loginError)
        error.text = message
        error.visibility = View.VISIBLE
    }

    private fun showProgress(show: Boolean) {
        findViewById<ProgressBar>(R.id.loginProgress).visibility = if (show) View.VISIBLE else View.GONE
        // The button stays disabled while a request runs, so repeated taps do not start more
        // logins.
        findViewById<Button>(R.id.loginButton).isEnabled = !show
    }
}
