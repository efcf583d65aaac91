package com.lorvirix.axon.flask.ui

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lorvirix.axon.flask.repositories.StudyRepository
import org.koin.android.ext.android.inject

/**
 * Colours the status bar and the action bar with the loaded study's colours; the theme's are kept
 * when no study is loaded.
 */
open class StyledAppCompatActivity : AppCompatActivity() {

    private val studyRepository: StudyRepository by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        studyRepository.studyConfiguration?.let {
            window.statusBarColor = it.colorPrimaryDark
            supportActionBar?.setBackgroundDrawable(ColorDrawable(it.colorPrimary))
        }
    }
}
