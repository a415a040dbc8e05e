/*
 * Starts the host against the stub server and checks which analytics requests arrive. The first
 * test expects the four first-start actions on the stat subdomain. It then clears the log and
 * starts again, to show that the once-per-install actions are not repeated. The second test checks
 * that a token without a Smen constant sends nothing, and that an analytics host that cannot be
 * reached does not stop the page from loading.
 */
package com.dalviria.injection

import com.dalviria.injection.core.enums.AppConstantSmen
import com.dalviria.injection.core.enums.AppConstantWp
import example.awaitMain
import example.loadedUrl
import example.startHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FunnelTest : HostTest() {
    /**
     * Keeps the method, the host and the query of each request as a set, so repeats collapse and
     * order does not matter.
     */
    private fun analytics() = requests("/analytics").map { it.substringBefore("/") + " " + it.substringAfter("?") }.toSet()

    @Test
    fun theInstallFunnelReachesTheAnalyticsHostOnce() {
        val json = config(AppConstantSmen.VulcanVegas.tokenValue)
        start(json)
        // Waits up to 10 s for four distinct requests; the assertion then checks which ones they
        // are.
        awaitMain { analytics().size == 4 }
        val host = "GET stat.localhost:${server.port}"
        assertEquals(listOf("INSTALL_APP", "FIRST_OPEN", "PUSH_STATUS&notifications=true", "RESUME_APP")
            .map { "$host id=vulkanvegas&action=$it" }.toSet(), analytics())

        server.lines.clear()
        // A second start on the same install: INSTALL_APP and FIRST_OPEN are already marked, so
        // only PUSH_STATUS, RESUME_APP and the PAUSE_APP from pause() arrive.
        startHost(json).pause().resume()
        awaitMain { analytics().size == 3 }
        Thread.sleep(300)
        assertEquals(listOf("PUSH_STATUS&notifications=true", "RESUME_APP", "PAUSE_APP")
            .map { "$host id=vulkanvegas&action=$it" }.toSet(), analytics())
    }

    @Test
    fun noSmenConstantOrAFailingHostSendsNothingAndTheStartGoesOn() {
        val link = "https://wp-start.example"
        start(config(AppConstantWp.Vulcan.tokenValue, "link" to link, "url" to link))
        // stat.127.0.0.1 has no address, so the analytics host fails
        val host = start(config(AppConstantSmen.VulcanVegas.tokenValue, "domen" to "http://127.0.0.1:${server.port}"))
        // The analytics call runs on an IO thread, so this gives it time to fail before asserting
        // that nothing arrived.
        Thread.sleep(300)
        assertTrue(host.loadedUrl()!!.startsWith("https://site-one.example/"))
        assertEquals(emptySet<String>(), analytics())
    }
}
