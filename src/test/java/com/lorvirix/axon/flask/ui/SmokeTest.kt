package com.lorvirix.axon.flask.ui

import com.lorvirix.axon.flask.CortexServer
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Before
    fun server() = CortexServer.start()

    @Test
    fun launches() {
        val controller = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        assertNotNull(controller.get())
    }
}
