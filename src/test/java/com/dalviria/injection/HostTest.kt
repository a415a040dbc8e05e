/*
 * Base class for tests that start the example host against a local StubServer; `config` builds the
 * host's JSON, `start` launches the host and waits, `requests` filters the server's logged lines,
 * and the server is stopped after each test.
 */
package com.dalviria.injection

import android.content.Intent
import com.google.gson.Gson
import example.HostActivity
import example.awaitMain
import example.loadedUrl
import example.startHost
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

/**
 * Drives the library through the example host, against the stub server on this machine.
 */
@RunWith(RobolectricTestRunner::class)
abstract class HostTest {
    val server = StubServer(listOf("site-one.example", "site-two.example"))
    val domen get() = "http://localhost:${server.port}"

    @After
    fun stopServer() = server.stop()

    /**
     * Extra fields are added after the base keys, so a field named token, domen or userToken
     * replaces that key's base value.
     */
    fun config(token: String, vararg fields: Pair<String, Any>): String =
        Gson().toJson(mapOf("token" to token, "domen" to domen, "userToken" to "instance-1") + fields)

    /**
     * Returns only after awaitMain sees a loaded URL or a recorded error, so tests can assert on
     * either outcome.
     */
    fun start(json: String, intent: Intent = Intent()): HostActivity =
        startHost(json, intent).get().also { host -> awaitMain { host.loadedUrl() != null || host.errors.isNotEmpty() } }

    fun requests(path: String) = server.lines.filter { it.contains(path) }
}
