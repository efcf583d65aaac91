package com.lorvirix.axon.flask.ui.tasks

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.lorvirix.axon.flask.AppTest
import com.lorvirix.axon.flask.R
import com.lorvirix.axon.flask.repositories.StudyRepository
import com.lorvirix.axon.utils.AxonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.component.get
import org.researchstack.backbone.result.TaskResult
import org.researchstack.backbone.ui.ViewTaskActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Tapping an available task runs it, step by step, in the study's colours. */
@RunWith(RobolectricTestRunner::class)
class RunTaskTest : AppTest() {

    /**
     * Taps the named row and checks that the runner it opens was given the study's secondary
     * colour as an extra.
     */
    private fun runTask(name: String = "Daily Diary"): Activity {
        val main = openTasks("p3@flask.test").get()
        rows(main).first { it.first == name }.second.performClick()
        val runner = opened(main, ViewTaskActivity::class.java)
        assertEquals(get<StudyRepository>().studyConfiguration!!.colorSecondary,
            runner.intent.getIntExtra(ViewTaskActivity.EXTRA_COLOR_SECONDARY, 0))
        return runner
    }

    /**
     * True when any TextView in the window shows this text.
     */
    private fun Activity.shows(text: String) = find(window.decorView, TextView::class.java, text) != null

    /**
     * Fails with a NullPointerException when no button with this label is shown.
     */
    private fun Activity.press(label: String) = find(window.decorView, Button::class.java, label)!!.performClick()

    @Test
    fun textDateTimeAndLocationStepsHoldTheirChecks() {
        // Location access is granted here. The test below leaves it out so that it reaches the
        // error panel.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val runner = runTask()
        // Pressing Next while the text field is empty is refused.
        runner.press("Next")
        assertTrue(runner.shows("This answer is required."))
        val text = runner.findViewById<EditText>(R.id.step_edittext)
        text.setText("x".repeat(50))
        // The field keeps only 40 of the 50 characters typed into it.
        assertEquals(40, text.length())
        text.setText("Soup")
        runner.press("Next")

        // Tapping the field opens a date dialog. Setting the date opens a time dialog, which is
        // set to 10:00 and accepted.
        fun pick(year: Int) {
            runner.findViewById<EditText>(R.id.step_edittext).performClick()
            shadowOf(ShadowDialog.getLatestDialog() as DatePickerDialog).onDateSetListenerCallback.onDateSet(null, year, 5, 1)
            val time = ShadowDialog.getLatestDialog() as TimePickerDialog
            time.updateTime(10, 0)
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        pick(2031)
        val invalidTime = runner.findViewById<TextView>(R.id.invalid_time)
        // A date in 2031 is refused with a message that names 2030.
        assertTrue(invalidTime.isShown && invalidTime.text.contains("2030"))
        runner.press("Next")
        // Next is then refused as if no date had been chosen.
        assertTrue(runner.shows("Please choose a date."))
        pick(2025)
        assertEquals(View.GONE, invalidTime.visibility)
        runner.press("Next")

        // The location step builds its views later, and ?. yields null until the search field
        // exists.
        waitFor { runner.findViewById<EditText>(R.id.location_search)?.isEnabled }
        val map = runner.findViewById<ViewGroup>(R.id.map_fragment_container).getChildAt(0)
        // The map view converts a tap by dividing by its own size, so it is laid out at 360 by 180
        // first. A tap at (270, 45) gives latitude 90 - 180·45/180 = 45 and longitude 360·270/360
        // - 180 = 90.
        map.layout(0, 0, 360, 180)
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 270f, 45f, 0))
        // Only ACTION_UP reports the tap to the map's click listener.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 270f, 45f, 0))
        runner.press("Done")

        val result = shadowOf(runner).resultIntent.getSerializableExtra(ViewTaskActivity.EXTRA_TASK_RESULT) as TaskResult
        // The answers are expected in step order: the text, the date and time as AxonUtils formats
        // them, and the tapped point.
        assertEquals(listOf("Soup", AxonUtils.generateDatetimeStringResponse(2025, 5, 1, 10, 0), "45.0:90.0"),
            result.results.values.map { it.result })
    }

    @Test
    fun locationStepWithoutPermissionShowsItsErrorPanel() {
        val runner = runTask()
        runner.findViewById<EditText>(R.id.step_edittext).setText("Soup")
        runner.press("Next")
        runner.findViewById<EditText>(R.id.step_edittext).performClick()
        shadowOf(ShadowDialog.getLatestDialog() as DatePickerDialog).onDateSetListenerCallback.onDateSet(null, 2025, 5, 1)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        runner.press("Next")
        assertTrue(runner.findViewById<View>(R.id.location_error_container).isShown)
        runner.press("Done")
        // With no location chosen, Done is refused.
        assertTrue(runner.shows("Please choose a location."))
        assertNotNull(runner.findViewById(R.id.button_open_app_settings))
    }

    @Test
    fun fitnessCheckRunsItsWalkAndRestForTheirDurations() {
        val runner = runTask("Fitness Check")
        runner.press("Next")
        assertTrue(runner.shows(runner.getString(R.string.md_timed_step_wait)))
        // Advances the main looper's clock so the timed walk step runs for 2 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        runner.press("Next")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        runner.press("Done")
        val result = shadowOf(runner).resultIntent.getSerializableExtra(ViewTaskActivity.EXTRA_TASK_RESULT) as TaskResult
        // The results match the 2 seconds and 1 second that each step was run.
        assertEquals(listOf("2", "1"), result.results.values.map { it.result })
    }
}
