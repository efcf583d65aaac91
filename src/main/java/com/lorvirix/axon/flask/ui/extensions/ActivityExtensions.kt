package com.lorvirix.axon.flask.ui.extensions

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lorvirix.axon.flask.repositories.StudyRepository
import com.lorvirix.axon.flask.ui.LaunchActivity
import org.koin.android.ext.android.get

/**
 * A screen restored after the process was restarted has no study loaded: the app starts again
 * from LaunchActivity in a new task and this screen finishes. Returns true when that happens.
 */
fun AppCompatActivity.willRedirectToLaunchActivity(savedInstanceState: Bundle?): Boolean {
    if (savedInstanceState != null && get<StudyRepository>().studyConfiguration == null) {
        val intent = Intent(this, LaunchActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
        return true
    }
    return false
}
