/*
 * Checks rules that need no server: which logic a token and link select, where Adjust tokens come
 * from, what counts as a configuration change, and when the login redirect is added.
 */
package com.dalviria.injection

import android.webkit.CookieManager
import com.dalviria.injection.core.data.AppConfiguration
import com.dalviria.injection.core.data.AppConfiguration.Companion.hasChangedTokenAndDomains
import com.dalviria.injection.core.enums.AppConstantSmen
import com.dalviria.injection.core.enums.AppConstantWp
import com.dalviria.injection.core.enums.AppConstantYs
import com.dalviria.injection.core.enums.getAdjustToken
import com.dalviria.injection.providers.LogicProvider
import com.dalviria.injection.providers.url.RegularUrlProvider
import example.HostActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * Built but never created; these tests only pass it to the providers.
     */
    private val activity = Robolectric.buildActivity(HostActivity::class.java).get()

    @Test
    fun logicComesFromTheTokenThenTheLink() {
        fun logic(config: AppConfiguration) = LogicProvider(config, activity)().blockingFirst().logic
        // A YS token gives YS even with a link; a SMEN token gives SMEN with an empty link and WP
        // once a link is set.
        assertEquals("YS", logic(AppConfiguration(token = AppConstantYs.MB_YS.tokenValue, link = "https://l.example")))
        assertEquals("SMEN", logic(AppConfiguration(token = AppConstantSmen.Admiral.tokenValue, link = "")))
        assertEquals("WP", logic(AppConfiguration(token = AppConstantSmen.Admiral.tokenValue, link = "https://l.example")))
    }

    @Test
    fun adjustTokensOfSharedKeysComeFromSmen() {
        assertEquals("ADJUST_APP_TOKEN_PLACEHOLDER_2", AppConstantSmen.GgBetCom.tokenValue.getAdjustToken())
        // A WP token or an unknown string has no Adjust token and gives an empty string.
        assertEquals("", AppConstantWp.MaxBet.tokenValue.getAdjustToken())
        assertEquals("", "unknown".getAdjustToken())
    }

    @Test
    fun onlyTheTokenOrTheDomainCountAsAChange() {
        val config = AppConfiguration(token = "t", domen = "d", url = "https://a.example")
        // A changed url alone is not a change; only token or domen count.
        assertFalse(hasChangedTokenAndDomains(config, config.copy(url = "https://b.example")))
        assertTrue(hasChangedTokenAndDomains(config, config.copy(token = "u")))
        assertTrue(hasChangedTokenAndDomains(config, config.copy(domen = "e")))
    }

    @Test
    fun theLoginRedirectNeedsASaltAndNoRememberedLogin() {
        fun url(salt: String?) = RegularUrlProvider(
            AppConfiguration(url = "https://site.example", salt = salt, applicationId = "app"), activity
        )().blockingFirst().url!!
        // The salt appears encoded twice inside the encoded redirect: /alogin/s4lt becomes
        // %2Falogin%2Fs4lt, then %252Falogin%252Fs4lt.
        assertTrue(url("s4lt").contains("redirect%3D%252Falogin%252Fs4lt"))
        assertFalse(url("").contains("redirect"))
        // A remember_me cookie for the site drops the redirect even with a salt; it is set last so
        // the earlier calls do not see it.
        CookieManager.getInstance().setCookie("https://site.example", "remember_me=1")
        assertFalse(url("s4lt").contains("redirect"))
    }
}
