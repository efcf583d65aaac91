package com.lorvirix.axon.flask.repositories

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lorvirix.axon.flask.AppTest
import com.lorvirix.axon.model.task.Task
import com.lorvirix.axon.tasks.TaskManager
import com.lorvirix.cortex.Cortex
import com.lorvirix.cortex.localnotifications.NotificationCenter
import com.lorvirix.cortex.model.contextobjects.Account
import com.lorvirix.cortex.model.primitives.ObjectId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.component.get
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class TasksRepositoryTest : AppTest() {

    /** The periodic "Weekly Check" as fetchTasks lists it for a treatment started that many days ago; null when left out. */
    private fun weekly(email: String, daysAgo: Int, time: String = "00:00:00.000"): Task? {
        login(email)
        val cortex = get<Cortex>()
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -daysAgo) }.time)
        cortex.currentUser = Account(cortex.currentUser.json.deepCopy().apply { addProperty("c_start_of_treatment", "${day}T${time}Z") })
        val tasks = get<TasksRepository>().fetchTasks()
        return waitFor { tasks.value }.tasks!!.firstOrNull { it.name == "Weekly Check" }
    }

    @Test
    fun periodicTaskIsOfferedOnlyInItsWindowAndOncePerPeriodOrBlock() {
        // periods 3 to 6: the first 7 days of each period
        assertNotNull(weekly("p8@flask.test", 85))
        assertNull(weekly("p8@flask.test", 95))
        // after period 6: the first 7 days of a period divisible by 3
        assertNotNull(weekly("p8@flask.test", 253))
        assertNull(weekly("p8@flask.test", 225))
        // done in the same period, or block of three: listed but not available
        assertEquals(false, weekly("weekly@flask.test", 95)!!.isCurrentlyAvailable())
        assertEquals(false, weekly("weekly@flask.test", 225)!!.isCurrentlyAvailable())
        // on the first days of treatment, a completion before the start does not count
        val beforeStart = weekly("weekly@flask.test", 0, "23:59:59.999")!!
        assertEquals(true to null, beforeStart.isCurrentlyAvailable() to beforeStart.lastCompletionDate)
    }

    @Test
    fun completionTimesAreReadInUtcAndTreatmentDaysCountCalendarDays() {
        val zone = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"))
            // the server stored the completion a minute before it started
            val done = weekly("weekly@flask.test", 95)!!.getLastCompletionDate()!!
            assertTrue(abs(System.currentTimeMillis() - done.time) < 3_600_000)
            // clocks went forward an hour 10 days ago: 84 days after the start is day 84, a period's first
            val from = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -10) }
            val to = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 100) }
            TimeZone.setDefault(SimpleTimeZone(0, "Summer", from[Calendar.MONTH], from[Calendar.DAY_OF_MONTH], 0, 0,
                to[Calendar.MONTH], to[Calendar.DAY_OF_MONTH], 0, 0))
            assertNotNull(weekly("p8@flask.test", 84))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun faultGettingTheCompletionHistoryIsPostedAsAFault() {
        login("p8@flask.test")
        // the session ends once the tasks are in, before their completion history is asked for
        get<NotificationCenter>().addObserver(this, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = loginElsewhere("p8@flask.test")
        }, TaskManager.kDidEndGettingUserTasksNotification)
        val tasks = get<TasksRepository>().fetchTasks()
        assertEquals("kNotLoggedIn", waitFor { tasks.value }.fault!!["code"])
    }

    @Test
    fun consentDocumentOfATaskNeverSignedIsAFault() {
        login("p8@flask.test")
        val consent = get<TasksRepository>().fetchConsentDocument(ObjectId("000000000000000000000b04"))
        assertEquals("kNotFound", waitFor { consent.value }.fault!!.code)
    }
}
