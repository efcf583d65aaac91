/*
 * Runs the tasks screen against the brokenfiles server variant, where a study file fails to
 * download. It checks the error panel, how the panel looks over the loading view, and what Retry
 * does.
 */
package com.lorvirix.axon.flask.ui.tasks

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.lorvirix.axon.flask.AppTest
import com.lorvirix.axon.flask.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The study's files are downloaded behind the loading view; a failed one shows its error with Retry. */
@RunWith(RobolectricTestRunner::class)
class AssetsTest : AppTest() {

    @Test
    fun failedDownloadShowsItsErrorAndRetryDownloadsAgain() {
        useServer("brokenfiles")
        val main = openTasks("p1@flask.test").get()
        val error = main.findViewById<View>(R.id.tasksErrorContainer)
        waitFor { error.visibility == View.VISIBLE }
        assertEquals(main.getString(R.string.fragment_tasks_image_downloading_error_text), main.findViewById<TextView>(R.id.tasksErrorMsg).text)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.retryButton).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.mainLoadingContainer).visibility)
        // The error covers the listed tasks beneath it in the screen's own colour.
        val screen = main.obtainStyledAttributes(intArrayOf(android.R.attr.colorBackground))
        assertEquals(screen.getColor(0, 0), (error.background as ColorDrawable).color)
        assertEquals(255, (error.background as ColorDrawable).alpha)
        // The TypedArray has to be given back once its colour has been read.
        screen.recycle()
        val logo = File(main.filesDir, "study/logo.png")
        // The logo is deleted so that finding it again proves Retry downloaded the files anew.
        logo.delete()
        main.findViewById<Button>(R.id.retryButton).performClick()
        // Retry hides the error at once. The broken file then fails again, which brings the error
        // back.
        assertEquals(View.GONE, error.visibility)
        waitFor { error.visibility == View.VISIBLE }
        assertEquals(true, logo.exists())
    }
}
