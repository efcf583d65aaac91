package com.lorvirix.axon.flask.utils

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.lorvirix.axon.flask.ui.login.LoginActivity
import java.util.Locale

/**
 * Null values are passed on too, so SingleLiveEvent<Unit> events posted as null still arrive.
 */
fun <T> LifecycleOwner.observe(liveData: LiveData<T>, body: (T) -> Unit) {
    liveData.observe(this, Observer { body(it) })
}

/**
 * The string in the given locale; the context's own locale when null.
 */
fun getLocalizedString(context: Context, locale: Locale?, resId: Int): String {
    if (locale == null) return context.getString(resId)
    val configuration = Configuration(context.resources.configuration)
    configuration.setLocale(locale)
    return context.createConfigurationContext(configuration).getString(resId)
}

fun Fragment.navigateToLogin() {
    val intent = Intent(requireContext(), LoginActivity::class.java)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    startActivity(intent)
    activity?.finish()
}
