package com.lorvirix.axon.flask.repositories

import com.lorvirix.axon.flask.AppTest
import com.lorvirix.axon.model.task.Task
import com.lorvirix.cortex.Cortex
import com.lorvirix.cortex.model.contextobjects.Account
import com.lorvirix.cortex.model.primitives.ObjectId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.component.get
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class TasksRepositoryTest : AppTest() {

    /** The periodic "Weekly Check" as fetchTasks lists it for a treatment started that many days ago; null when left out. */
    private fun weekly(email: String, daysAgo: Int, time: String = "00:00:00.000"): Task? {
        login(email)
        val cortex = get<Cortex>()
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(System.currentTimeMillis() - daysAgo * 86_400_000L))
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
    fun consentDocumentOfATaskNeverSignedIsAFault() {
        login("p8@flask.test")
        val consent = get<TasksRepository>().fetchConsentDocument(ObjectId("000000000000000000000b04"))
        assertEquals("kNotFound", waitFor { consent.value }.fault!!.code)
    }
}
