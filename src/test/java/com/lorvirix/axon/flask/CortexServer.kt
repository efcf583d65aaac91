package com.lorvirix.axon.flask

import java.io.File
import java.net.Socket

/** Starts the Cortex server stand-in (stubs/server): the shared one on 8765 once per run, or a private one. */
object CortexServer {
    const val PORT = 8765

    private fun listening(port: Int) = try { Socket("127.0.0.1", port).close(); true } catch (e: Exception) { false }

    @Synchronized
    fun start(port: Int = PORT): Process? {
        if (port == PORT && listening(port)) return null
        val process = ProcessBuilder("python3", "stubs/server/cortex_server.py", "--port", "$port")
            .redirectOutput(File("target/cortex-server-$port.log")).redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        repeat(100) { if (listening(port)) return process; Thread.sleep(100) }
        error("the Cortex server stand-in did not start")
    }
}
