package com.lorvirix.axon.flask

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvirix.axon.flask.ui.LaunchActivity
import com.lorvirix.axon.flask.ui.main.MainActivity
import com.lorvirix.axon.flask.utils.appprefs.PatientAppPreferences
import com.lorvirix.cortex.Cortex
import com.lorvirix.cortex.model.Fault
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.koin.android.ext.koin.androidContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The app as it starts, against the server stand-in; helpers that wait for the network and read screens. */
abstract class AppTest : KoinComponent {

    @Before
    fun startServer() {
        CortexServer.start()
    }

    @After
    fun stopApp() = stopKoin()

    /** Points the app at another organization or port of the server stand-in. */
    fun useServer(org: String, port: Int = CortexServer.PORT) = loadKoinModules(module(override = true) {
        single { Cortex(androidContext(), "http://127.0.0.1:$port", org, "test", get()) }
    })

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))

    fun <T> waitFor(what: () -> T?): T {
        repeat(1000) {
            idle()
            what()?.takeIf { it != false }?.let { return it }
            Thread.sleep(10)
        }
        error("timed out")
    }

    fun login(email: String, password: String = "password1") {
        val done = CountDownLatch(1)
        var fault: Fault? = null
        get<Cortex>().login(email, password) { _, f -> fault = f; done.countDown() }
        done.await(10, TimeUnit.SECONDS)
        assertNull(fault)
    }

    /** Logs in from elsewhere, which ends the app's session on the server. */
    fun loginElsewhere(email: String) {
        val other = URL("http://127.0.0.1:${CortexServer.PORT}/flask/v2/accounts/login").openConnection() as HttpURLConnection
        other.requestMethod = "POST"
        other.doOutput = true
        other.setRequestProperty("Content-Type", "application/json")
        other.outputStream.write("""{"email":"$email","password":"password1"}""".toByteArray())
        assertEquals(200, other.responseCode)
    }

    fun nextStarted(activity: Activity): Intent = waitFor { shadowOf(activity).nextStartedActivity }

    /** The screen of that class that this one started (other starts are passed over). */
    fun <A : Activity> opened(from: Activity, type: Class<A>): A {
        val request = waitFor { shadowOf(from).nextStartedActivityForResult?.takeIf { it.intent.component!!.className == type.name } }
        return Robolectric.buildActivity(type, request.intent).setup().get()
    }

    /** Logs in, starts the app from its launcher and returns its tasks screen once its list is in. */
    fun openTasks(email: String): ActivityController<MainActivity> {
        get<PatientAppPreferences>().hasBeenIntroduced = true
        login(email)
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, nextStarted(launch)).setup()
        waitFor { main.get().findViewById<RecyclerView>(R.id.recyclerView).adapter != null ||
                main.get().findViewById<View>(R.id.tasksErrorContainer).visibility == View.VISIBLE }
        return main
    }

    /** The tasks list: each row's title or task name, with its view (bound, for its detail and click). */
    fun rows(activity: Activity): List<Pair<String, View>> {
        val recycler = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = recycler.adapter ?: return emptyList()
        return (0 until adapter.itemCount).map {
            val holder = adapter.createViewHolder(recycler, adapter.getItemViewType(it))
            adapter.bindViewHolder(holder, it)
            (holder.itemView.findViewById<TextView>(R.id.taskName) ?: holder.itemView as TextView).text.toString() to holder.itemView
        }
    }

    fun text(view: View): String = when (view) {
        is TextView -> if (view.visibility == View.VISIBLE) view.text.toString() else ""
        is ViewGroup -> (0 until view.childCount).map { text(view.getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString(" ")
        else -> ""
    }

    /** The visible view of that class whose text is exactly this. */
    fun <V : TextView> find(root: View, type: Class<V>, label: String): V? = when {
        type.isInstance(root) && (root as TextView).text.toString() == label && root.isShown -> type.cast(root)
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), type, label) }
        else -> null
    }
}
