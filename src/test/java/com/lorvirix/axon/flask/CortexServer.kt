package com.lorvirix.axon.flask

import java.io.File
import java.net.Socket

/** Starts the Cortex server stand-in (stubs/server) once for the test run, unless one already listens. */
object CortexServer {
    private const val PORT = 8765

    private fun listening() = try { Socket("127.0.0.1", PORT).close(); true } catch (e: Exception) { false }

    @Synchronized
    fun start() {
        if (listening()) return
        val process = ProcessBuilder("python3", "stubs/server/cortex_server.py", "--port", "$PORT")
            .redirectOutput(File("target/cortex-server.log")).redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        repeat(100) { if (listening()) return; Thread.sleep(100) }
        error("the Cortex server stand-in did not start")
    }
}
