/*
 * Runs one-step tasks from the tasks screen and follows what happens after Done. It covers the
 * upload with its progress dialog, a failed send, an answer the server refuses, and the consent
 * and sign-in tasks. Robolectric does not pass results between activities, so answerTo hands each
 * screen's result back to the main activity.
 */
package com.lorvirix.axon.flask.ui.tasks

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.lorvirix.axon.flask.AppTest
import com.lorvirix.axon.flask.CortexServer
import com.lorvirix.axon.flask.R
import com.lorvirix.axon.flask.ui.error.FormErrorActivity
import com.lorvirix.axon.flask.ui.error.ServerErrorActivity
import com.lorvirix.axon.flask.ui.main.MainActivity
import com.lorvirix.axon.flask.ui.tasks.consent.ConsentCompleteActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.researchstack.backbone.ui.ViewTaskActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A finished task's answers go to the server, and the screens that follow. */
@RunWith(RobolectricTestRunner::class)
class UploadTest : AppTest() {

    /** Runs the named one-step task with this answer and presses Done: its runner. */
    private fun run(main: Activity, name: String, answer: String): Activity {
        rows(main).first { it.first == name }.second.performClick()
        // The answer is typed and Done pressed before the runner is returned.
        return opened(main, ViewTaskActivity::class.java).also { it.answer(answer) }
    }

    /**
     * Also used to answer again on the same runner after the step's check refuses an answer.
     */
    private fun Activity.answer(answer: String) {
        findViewById<EditText>(R.id.step_edittext).setText(answer)
        find(window.decorView, Button::class.java, "Done")!!.performClick()
    }

    /**
     * Row names from the Completed header down; the list is empty while no task is completed.
     */
    private fun completed(main: Activity) = rows(main).map { it.first }.dropWhile { it != "Completed" }

    /**
     * Passes the screen's result code and result intent back to main as its activity result.
     */
    private fun answerTo(screen: Activity, main: Activity) =
        shadowOf(main).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)

    @Test
    fun finishedTaskIsSentWithProgressThenListedAsCompleted() {
        val main = openTasks("p4@flask.test").get()
        answerTo(run(main, "Weekly Check", "Good"), main)
        // A progress dialog shows while the answer is sent and is closed once the task is listed
        // as completed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        waitFor { completed(main) == listOf("Completed", "Weekly Check") }
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun failedSendOpensTheServerErrorScreenWhoseRetrySendsAgain() {
        // Uses a private server on 8766, so stopping it leaves the shared server on 8765 running.
        // start returns a process for any port other than 8765, which the !! relies on.
        var server = CortexServer.start(8766)!!
        useServer("flask", 8766)
        val main = openTasks("p5@flask.test").get()
        val runner = run(main, "Weekly Check", "Fine")
        server.destroy()
        // Waits for the process to end, so the send that follows fails.
        server.waitFor()
        answerTo(runner, main)
        val error = opened(main, ServerErrorActivity::class.java)
        server = CortexServer.start(8766)!!
        login("p5@flask.test") // the restarted server has forgotten its sessions
        // Retry sends the answer again, and its result reaches main through answerTo.
        error.findViewById<Button>(R.id.serverErrorRetryButton).performClick()
        answerTo(error, main)
        waitFor { completed(main) == listOf("Completed", "Weekly Check") }
        // Only this private server is stopped.
        server.destroy()
    }

    @Test
    fun refusedAnswerOpensTheFormErrorScreenThenTheTaskWithItsLastAnswers() {
        val main = openTasks("p6@flask.test").get()
        val runner = run(main, "Contact Email", "not an email")
        // The malformed address is refused by the step's own check, before anything is sent.
        assertTrue(find(runner.window.decorView, TextView::class.java, "Please enter a valid email address.") != null)
        // The server refuses this well-formed address because it is already in use.
        runner.answer("taken@flask.test")
        answerTo(runner, main)
        val error = opened(main, FormErrorActivity::class.java)
        assertTrue(error.findViewById<TextView>(R.id.formErrorMsg).text.contains("That email is already in use."))
        error.findViewById<Button>(R.id.formErrorOkButton).performClick()
        answerTo(error, main)
        // After OK, main reopens the task with its field filled with the last answer.
        val again = opened(main, ViewTaskActivity::class.java)
        assertEquals("taken@flask.test", again.findViewById<EditText>(R.id.step_edittext).text.toString())
    }

    @Test
    fun finishedConsentShowsTheSignedDocumentAndAuthenticationOpensTheMainScreen() {
        val main = openTasks("p7@flask.test").get()
        answerTo(run(main, "Consent", "Pat Seven"), main)
        val consent = opened(main, ConsentCompleteActivity::class.java)
        // The document text appears only later, so the test waits for it.
        waitFor { consent.findViewById<TextView>(R.id.consentDocument).text == "I agree to take part in the Flask study." }
        assertTrue(consent.findViewById<TextView>(R.id.consentSigner).text.contains("Pat Seven"))
        consent.findViewById<Button>(R.id.consentContinueButton).performClick()
        // Continue finishes the consent screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(consent).resultCode)
        answerTo(consent, main)
        waitFor { "Consent" in completed(main) }

        answerTo(run(main, "Sign In Check", "OK"), main)
        // Completing Sign In Check closes this main screen and starts a new MainActivity.
        waitFor { main.isFinishing }
        assertEquals(MainActivity::class.java.name, nextStarted(main).component!!.className)
    }
}
