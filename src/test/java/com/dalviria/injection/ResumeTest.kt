/*
 * Checks what the host does when its activity resumes. A deep link or push URL in the intent
 * replaces the page and is then removed from the intent, and a changed saved configuration runs
 * the providers again. It also checks that pause, saved state and back presses reach the WebView,
 * and checks back handling on the error screen.
 */
package com.dalviria.injection

import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import com.dalviria.injection.core.enums.AppConstantSmen
import com.dalviria.injection.errorhandler.ErrorActivity
import com.google.gson.Gson
import example.HostActivity
import example.awaitMain
import example.loadedUrl
import example.startHost
import example.webView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class ResumeTest : HostTest() {
    /**
     * Returns the controller rather than the activity so the tests can drive pause and resume,
     * after the first URL has loaded.
     */
    private fun started(token: String = AppConstantSmen.Eldorado.tokenValue): ActivityController<HostActivity> =
        startHost(config(token)).also { controller -> awaitMain { controller.get().loadedUrl() != null } }

    @Test
    fun aDeepLinkOnResumeIsLoadedDirectly() {
        val controller = started()
        val host = controller.get()
        val built = host.loadedUrl()
        // A data URI that is not a usable link leaves the loaded page unchanged after resume.
        host.intent.data = Uri.parse("not a url")
        controller.pause().resume()
        assertEquals(built, host.loadedUrl())

        // The custom-scheme link is expected to load as https on the same host and path, and the
        // intent data to be null afterwards, so the link is used once.
        host.intent.data = Uri.parse("myapp://promo.example/promo")
        controller.pause().resume()
        assertEquals("https://promo.example/promo", host.loadedUrl())
        assertNull(host.intent.data)
    }

    @Test
    fun aPushOnResumeOpensItsUrl() {
        val controller = started()
        val host = controller.get()
        // The url extra loads asynchronously, hence the awaitMain before the extra is checked as
        // removed.
        host.intent.putExtra("url", "https://push.example/offer")
        controller.pause().resume()
        awaitMain { host.loadedUrl() == "https://push.example/offer" }
        assertEquals("https://push.example/offer", host.loadedUrl())
        assertFalse(host.intent.hasExtra("url"))

        val vegas = started(AppConstantSmen.VulcanVegas.tokenValue).get()
        // The argument is encoded twice: %253A decodes to %3A, then to a colon; the fully decoded
        // URL is expected.
        vegas.entryPoint.openUrlFromPush("https%253A%252F%252Fpush.example%252Fvegas")
        awaitMain { vegas.loadedUrl() == "https://push.example/vegas" }
        assertEquals("https://push.example/vegas", vegas.loadedUrl())
    }

    @Test
    fun aChangedSavedConfigurationRunsTheProvidersAgain() {
        val controller = started()
        controller.pause().resume()
        // The sleep gives a rerun time to send requests; a single GET to the stub means an
        // unchanged configuration did not run the providers again.
        Thread.sleep(200)
        assertEquals(1, requests("GET localhost").size)

        val host = controller.get()
        // Only the token in the saved configuration changes, and that alone is expected to lead to
        // the GgBet register URL.
        host.entryPoint.shared.appConfig = Gson().toJson(host.entryPoint.appConfig!!.copy(token = AppConstantSmen.GgBet.tokenValue))
        controller.pause().resume()
        awaitMain { host.loadedUrl()!!.contains("/api/mobile-push-notification/register") }
        assertTrue(host.loadedUrl()!!.startsWith("https://site-one.example/api/mobile-push-notification/register"))
    }

    @Test
    fun theWebViewActionsActOnTheShownPage() {
        val controller = started()
        val host = controller.get()
        val web = shadowOf(host.webView())
        // A fragment added before pause is expected to be removed by the pause.
        host.supportFragmentManager.beginTransaction().add(Fragment(), "f").commitNow()
        controller.pause()
        assertTrue(web.wasOnPauseCalled())
        assertEquals(0, host.supportFragmentManager.fragments.size)

        // Gives the shadow WebView a history entry before saveState is expected to write into the
        // bundle.
        web.pushEntryToHistory(host.loadedUrl()!!)
        val bundle = Bundle()
        host.entryPoint.saveState(bundle)
        assertFalse(bundle.isEmpty)
        host.entryPoint.loadUrlDirect("https://direct.example/")
        assertEquals("https://direct.example/", host.loadedUrl())

        // Back steps through the WebView's history while it can go back, and finishes the activity
        // once it cannot.
        web.setCanGoBack(true)
        host.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        web.setCanGoBack(false)
        host.onBackPressed()
        assertTrue(host.isFinishing)
    }

    @Test
    fun theErrorScreensBackWalksItsHistoryThenCloses() {
        val error = Robolectric.buildActivity(ErrorActivity::class.java).setup().get()
        val web = shadowOf(error.webView())
        web.setCanGoBack(true)
        error.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(error.isFinishing)
        web.setCanGoBack(false)
        error.onBackPressed()
        assertTrue(error.isFinishing)
    }
}
