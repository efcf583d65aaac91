package com.lorvirix.axon.flask.ui.tasks

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.lorvirix.axon.flask.AppTest
import com.lorvirix.axon.flask.R
import com.lorvirix.axon.flask.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TasksScreenTest : AppTest() {

    private val available = listOf("Available", "Consent", "Contact Email", "Daily Diary", "Fitness Check", "Sign In Check")

    @Test
    fun listsTheGroupsTasksAvailableAndCompletedByTheWeeklyRule() {
        // day 1 of treatment: the weekly task is offered
        var main = openTasks("new@flask.test").get()
        // the loading screen goes once the study's files are in, after the list
        waitFor { main.findViewById<View>(R.id.mainLoadingContainer).visibility == View.GONE }
        assertEquals(available + "Weekly Check", rows(main).map { it.first })
        // done this week (day 8): listed as completed, with the server's completion time
        main = openTasks("weekly@flask.test").get()
        val rows = rows(main)
        assertEquals(available + "Completed" + "Weekly Check", rows.map { it.first })
        assertTrue(rows.last().second.findViewById<TextView>(R.id.taskDetail).text.isNotEmpty())
    }

    @Test
    fun weeklyTaskIsLeftOutAfterTheFirstThreeDaysOfTheWeek() {
        assertEquals(available, rows(openTasks("late@flask.test").get()).map { it.first })
    }

    @Test
    fun groupWithoutTasksOffersRefreshAndAnEndedSessionOpensLogIn() {
        val main = openTasks("empty@flask.test").get()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tasksErrorContainer).visibility)
        assertEquals(main.getString(R.string.fragment_tasks_no_tasks_text), main.findViewById<TextView>(R.id.tasksErrorMsg).text)
        main.findViewById<Button>(R.id.refreshButton).performClick()
        assertEquals(View.GONE, main.findViewById<View>(R.id.tasksErrorContainer).visibility)
        waitFor { main.findViewById<View>(R.id.tasksErrorContainer).visibility == View.VISIBLE }

        // a log-in elsewhere ends this session: the next pull to refresh opens log-in
        loginElsewhere("empty@flask.test")
        (main.supportFragmentManager.fragments.single() as TasksFragment).onRefresh()
        assertEquals(LoginActivity::class.java.name, nextStarted(main).component!!.className)
    }
}
