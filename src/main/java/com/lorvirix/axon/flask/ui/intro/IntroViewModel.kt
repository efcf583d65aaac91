/*
 * Holds the intro state for IntroFragment. On creation it posts the stored introduced flag, the
 * four page layouts and the skip permission. When the intro is finished it records completion in
 * preferences. Values are posted, so observers receive them on the main thread later.
 */
package com.lorvirix.axon.flask.ui.intro

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.lorvirix.axon.flask.R
import com.lorvirix.axon.flask.environmentpicker.base.SingleLiveEvent
import com.lorvirix.axon.flask.models.StudyConfiguration
import com.lorvirix.axon.flask.repositories.StudyRepository
import com.lorvirix.axon.flask.utils.appprefs.PatientAppPreferences

class IntroViewModel(private val context: Application,
                     private val studyRepository: StudyRepository,
                     private val preferences: PatientAppPreferences) : AndroidViewModel(context) {

    val introPages = MutableLiveData<IntArray>()
    val hasBeenIntroduced = SingleLiveEvent<Boolean>()
    val canSkipIntro = SingleLiveEvent<Boolean>()
    val askForConfirmation = SingleLiveEvent<Unit>()

    init {
        // Posting the saved flag lets a returning user leave at once. A false value is also
        // posted, and the observer ignores it.
        hasBeenIntroduced.postValue(preferences.hasBeenIntroduced)
        var pages: ArrayList<Int> = ArrayList()
        pages.add(R.layout.fragment_intro1)
        pages.add(R.layout.fragment_intro2)
        pages.add(R.layout.fragment_intro3)
        canSkipIntro.postValue(true)
        pages.add(R.layout.fragment_intro4)
        introPages.postValue(pages.toIntArray())
    }

    fun checkCompleted() {
        askForConfirmation.postValue(Unit)
    }

    fun introductionCompleted() {
        // Persists the flag before emitting, so it is stored by the time the activity finishes.
        preferences.hasBeenIntroduced = true
        hasBeenIntroduced.postValue(true)
    }

    /**
     * Throws rather than returning null, so callers such as onViewCreated need the repository's
     * configuration loaded first.
     */
    val studyConfiguration: StudyConfiguration
        get() = studyRepository.studyConfiguration ?: throw IllegalStateException("studyConfiguration cannot be null.")
}
