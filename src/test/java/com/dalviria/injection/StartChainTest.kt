/*
 * Starts the host with configurations for each token family and asserts on the first URL it shows.
 * SMEN tokens build a URL on a domain the stub server serves, WP takes that domain as its link,
 * and YS shows the URL the YS endpoint answers. The tests also cover reporting a banned domain on
 * the next start, the error screen after server failures, rejected configurations and deep links
 * given at start.
 */
package com.dalviria.injection

import android.arch.lifecycle.MutableLiveData
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import com.dalviria.injection.core.data.AppConfiguration
import com.dalviria.injection.core.enums.AppConstantSmen
import com.dalviria.injection.core.enums.AppConstantWp
import com.dalviria.injection.core.enums.AppConstantYs
import com.dalviria.injection.errorhandler.ErrorActivity
import com.dalviria.injection.shared.Shared
import com.dalviria.injection.shared.SharedStoreYellow
import com.google.gson.JsonSyntaxException
import example.HostActivity
import example.awaitMain
import example.loadedUrl
import example.webView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder

class StartChainTest : HostTest() {
    /**
     * Expected as x-app-name or app_name in the built URLs.
     */
    private val app = "com.dalviria.injection"

    /**
     * Encodes a query the way the expected URLs hold it, e.g. "redirect=%2Falogin" becomes
     * "redirect%3D%252Falogin".
     */
    private fun encoded(query: String) = URLEncoder.encode(query, "UTF-8")

    @Test
    fun smenRegularTokenShowsTheServersDomainWithItsParameters() {
        // The URL is expected on site-one.example, the first served domain, with ref as refCode,
        // salt in an /alogin/ redirect, and affdata as affdata[src].
        val host = start(config(AppConstantSmen.Eldorado.tokenValue,
            "ref" to "r1", "salt" to "s4lt", "affdata" to mapOf("src" to "t")))
        assertEquals("https://site-one.example/push-notification/mobile-application/save?" +
            encoded("redirect=%2Falogin%2Fs4lt&x-app-name=$app&refCode=r1&affdata%5Bsrc%5D=t"), host.loadedUrl())
    }

    @Test
    fun smenGgBetTokensShowTheRegisterUrl() {
        for (token in listOf(AppConstantSmen.GgBet, AppConstantSmen.GgBetCom).map { it.tokenValue }) {
            // The trailing slash of /bonus/ is dropped, and everything after that value is
            // encoded, so its & is %26 and not a separator.
            val host = start(config(token, "ref" to "r1", "postfix" to "/bonus/"))
            assertEquals("https://site-one.example/api/mobile-push-notification/register?_target_path=/bonus%26" +
                encoded("ref_code=r1&app_name=$app"), host.loadedUrl())
        }
    }

    @Test
    fun smenLicensedTokensShowTheLicenseUrl() {
        // With a salt the target path is /autologin/<salt>; app_token, device_id and redirect stay
        // empty before the #!/auth/register fragment.
        val withSalt = start(config(AppConstantSmen.VulcanCasino.tokenValue, "salt" to "s4lt", "ref" to "r1"))
        assertEquals("https://site-one.example/api/mobile-push-notification/register?_target_path=/autologin/s4lt" +
            "&ref_code=r1&app_name=$app&app_token=&device_id=&redirect=#!/auth/register", withSalt.loadedUrl())
        val noSalt = start(config(AppConstantSmen.Vulkan777.tokenValue))
        assertTrue(noSalt.loadedUrl()!!.contains("register?_target_path=/&ref_code="))
    }

    @Test
    fun wpShowsTheServersDomainAsItsLink() {
        val link = "https://wp-start.example"
        // The shown URL is built on the first served domain instead of the configured link, and
        // that domain is stored as the link.
        val host = start(config(AppConstantWp.Vulcan.tokenValue, "link" to link, "url" to link))
        assertEquals("https://site-one.example?url=push-notification%2Fmobile-application%2Fsave" +
            "&x-app-name=$app&redirect=%2F%23popup-reg", host.loadedUrl())
        assertEquals("https://site-one.example", Shared.getInstance(host).getLink())

        val ggBet = start(config(AppConstantSmen.GgBet.tokenValue, "link" to link, "url" to link))
        assertEquals("https://site-one.example/api/mobile-push-notification/register?_target_path=/%26&app_name=$app", ggBet.loadedUrl())

        // When redirect-host.example is served, the shown URL is expected to start on
        // target-host.example.
        server.domains = listOf("redirect-host.example")
        val redirected = start(config(AppConstantSmen.Admiral.tokenValue, "link" to link, "url" to link))
        assertTrue(redirected.loadedUrl()!!.startsWith("https://target-host.example/?url="))
    }

    @Test
    fun ysShowsTheUrlThatTheYsServerAnswers() {
        // The YS URL comes from the stub's /get-url answer, and the postfix is added after it.
        val host = start(config(AppConstantYs.VP_APP.tokenValue, "postfix" to "promo"))
        assertEquals("https://ys-site.example/1?uuid=${SharedStoreYellow.UUID}&user=&postfix=promo", host.loadedUrl())
        assertTrue(requests("/get-url").single().contains("\"version\":\"49\""))
    }

    @Test
    fun aBannedDomainIsReportedOnTheNextStart() {
        val first = start(config(AppConstantSmen.Eldorado.tokenValue))
        assertEquals(listOf("site-one.example", "site-two.example"), Shared.getInstance(first).whiteDomainList)
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://site-one.example/")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "host lookup"
        }
        // Reports a main-frame load error for site-one.example, which is expected to ban that
        // domain.
        shadowOf(first.webView()).webViewClient.onReceivedError(first.webView(), request, error)

        // The next start POSTs the banned domain with the token. The stub then leaves it out of
        // its answer, so the host uses site-two.example and the banned list is empty again.
        val second = start(config(AppConstantSmen.Eldorado.tokenValue))
        assertTrue(requests("POST").single().contains("token=${AppConstantSmen.Eldorado.tokenValue} {\"domains\":[\"site-one.example\"]}"))
        assertTrue(second.loadedUrl()!!.startsWith("https://site-two.example/"))
        assertEquals(listOf("site-two.example"), Shared.getInstance(second).whiteDomainList)
        assertEquals(emptyList<String>(), Shared.getInstance(second).bannedDomainList)
    }

    @Test
    fun aServerFailureOpensTheErrorScreen() {
        // Each failing start is expected to record one error and start ErrorActivity; the URL that
        // screen loads is returned.
        fun failingStart(): String? {
            val host = start(config(AppConstantSmen.Eldorado.tokenValue, "ref" to "r1"))
            assertEquals(listOf(true), host.errors)
            val next = shadowOf(host.application).nextStartedActivity
            assertEquals(ErrorActivity::class.java.name, next.component!!.className)
            return Robolectric.buildActivity(ErrorActivity::class.java, next).setup().get().loadedUrl()
        }
        server.domains = emptyList()
        assertEquals(ErrorActivity.defaultUrl, failingStart())

        // A successful start with a smenUrl keeps it; after the server stops, the error screen
        // loads it with refCode added, though that failing start's config has no smenUrl.
        server.domains = listOf("site-one.example")
        start(config(AppConstantSmen.Eldorado.tokenValue, "ref" to "r1", "params" to mapOf("smenUrl" to "https://help.example/")))
        server.stop()
        assertEquals("https://help.example/?refCode=r1", failingStart())
    }

    @Test
    fun anEmptyOrBrokenConfigurationThrowsFromInitialize() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).get()
        // An empty string is expected to throw IllegalArgumentException, and malformed JSON Gson's
        // JsonSyntaxException.
        assertThrows(IllegalArgumentException::class.java) { EntryPoint(activity, "", MutableLiveData()).initialize() }
        assertThrows(JsonSyntaxException::class.java) { EntryPoint(activity, "{token", MutableLiveData()).initialize() }
    }

    @Test
    fun aDeepLinkAtStartIsOpenedInsteadOfTheBuiltUrl() {
        fun startWith(link: String): String? {
            // The config travels in the intent under HostActivity.CONFIG, with the link as the
            // intent data, and the activity is only created.
            val intent = Intent().setData(Uri.parse(link)).putExtra(HostActivity.CONFIG, config(AppConstantSmen.Eldorado.tokenValue, "ref" to "r1"))
            val host = Robolectric.buildActivity(HostActivity::class.java, intent).create().get()
            awaitMain { host.loadedUrl() != null }
            return host.loadedUrl()
        }
        // A link on another host opens as given, with _stp added to its refCode; a pregame1 link
        // moves to the served domain, keeping path and query and gaining x-app-name and refCode.
        assertEquals("https://promo.example/page?promo=1&refCode=abc_stp", startWith("https://promo.example/page?promo=1&refCode=abc"))
        assertEquals("https://site-one.example/match/5?live=1&x-app-name=$app&refCode=r1",
            startWith("https://pregame1.example/match/5?live=1"))
    }
}
