package com.lorvirix.axon.flask.ui

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.lorvirix.axon.flask.AppTest
import com.lorvirix.axon.flask.R
import com.lorvirix.axon.flask.ui.intro.IntroActivity
import com.lorvirix.axon.flask.ui.login.LoginActivity
import com.lorvirix.axon.flask.ui.main.MainActivity
import com.lorvirix.axon.flask.ui.views.PagerIndicator
import com.lorvirix.axon.flask.utils.appprefs.PatientAppPreferences
import com.prolificinteractive.parallaxpager.ParallaxContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.component.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The app from its launcher activity: the intro on a first start, then log-in. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest : AppTest() {

    @Test
    fun firstStartShowsTheIntroOnceThenLogIn() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // The launcher starts the intro for a result, so the request is read from the shadow's
        // record of activities started for a result.
        val introRequest = waitFor { shadowOf(launch).nextStartedActivityForResult }
        assertEquals(IntroActivity::class.java.name, introRequest.intent.component!!.className)

        val intro = Robolectric.buildActivity(IntroActivity::class.java, introRequest.intent).setup().get()
        idle()
        val button = intro.findViewById<Button>(R.id.introActionButton)
        val pager = intro.findViewById<ParallaxContainer>(R.id.parallaxContainer).viewPager
        val dots = intro.findViewById<PagerIndicator>(R.id.pagerIndicator)
        // Indices of the dots drawn in white, which are the ones marking the current page.
        fun marked() = (0 until dots.childCount).filter {
            (dots.getChildAt(it).background as GradientDrawable).color!!.defaultColor == intro.getColor(R.color.white)
        }
        // There are four pages. The button reads Skip until the last page, index 3, reads Done
        // there, and reads Skip again after paging back.
        assertEquals(4, pager.adapter!!.count)
        assertEquals("Skip" to View.VISIBLE, button.text to button.visibility)
        assertEquals(listOf(0), marked())
        pager.currentItem = 3
        idle()
        assertEquals("Done" to listOf(3), button.text to marked())
        pager.currentItem = 1
        idle()
        assertEquals("Skip", button.text)

        // Back only moves the task behind and leaves the intro open, so the button is the only way
        // out of the intro.
        intro.onBackPressed()
        assertTrue(shadowOf(intro).isTaskMovedToBack)
        assertFalse(intro.isFinishing)

        // The button is pressed while it reads Skip on page 1, and it still finishes the intro
        // with RESULT_OK.
        button.performClick()
        idle()
        assertTrue(intro.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(intro).resultCode)
        // The intro's result is delivered to the launcher by hand, and on RESULT_OK the launcher
        // opens log-in.
        shadowOf(launch).receiveResult(introRequest.intent, Activity.RESULT_OK, null)
        assertEquals(LoginActivity::class.java.name, nextStarted(launch).component!!.className)

        // a later start goes straight to log-in
        val again = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, nextStarted(again).component!!.className)
    }

    @Test
    fun participantLogsInWithEmailAndPassword() {
        // Marks the intro as seen, so the launcher opened at the end of this test does not show
        // it.
        get<PatientAppPreferences>().hasBeenIntroduced = true
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val error = login.findViewById<TextView>(R.id.loginError)
        fun submit(email: String, password: String) {
            login.findViewById<EditText>(R.id.loginEmail).setText(email)
            login.findViewById<EditText>(R.id.loginPassword).setText(password)
            login.findViewById<Button>(R.id.loginButton).performClick()
        }
        // Empty fields are refused on the spot and the error is already set, so no wait is needed.
        submit("", "password1")
        assertEquals(login.getString(R.string.login_empty_fields), error.text.toString())
        submit("p1@flask.test", "wrong")
        // A wrong password is refused by the server, and its message appears only after the reply.
        waitFor { error.text.toString() == "Invalid email/password combination." }
        submit("p1@flask.test", "password1")
        assertEquals(MainActivity::class.java.name, nextStarted(login).component!!.className)

        // opening the launcher again in the same run skips the intro and log-in
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, nextStarted(launch).component!!.className)
    }

    @Test
    fun studyThatIsGoneClosesTheApp() {
        // With the nostudy server variant, the launcher shows a toast and finishes itself.
        useServer("nostudy")
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        waitFor { launch.isFinishing }
        assertEquals(launch.getString(R.string.main_no_study_text), ShadowToast.getTextOfLatestToast())
    }
}
