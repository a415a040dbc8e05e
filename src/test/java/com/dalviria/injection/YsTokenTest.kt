/*
 * Checks that the Firebase token and a user id reach the YS endpoints /firebase and /guid with a
 * SHA-1 sign. It also checks that a user id already kept is not sent to /guid again and goes into
 * the /get-url request instead.
 */
package com.dalviria.injection

import com.dalviria.injection.core.enums.AppConstantYs
import com.dalviria.injection.firebase.YellowStoneRequestProvider
import com.dalviria.injection.shared.SharedStoreYellow
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import example.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.security.MessageDigest

class YsTokenTest : HostTest() {
    private val json get() = config(AppConstantYs.VP_APP.tokenValue)

    /**
     * Lowercase hex of the SHA-1 digest, two digits per byte, as the sign fields hold it.
     */
    private fun sha1(text: String) =
        MessageDigest.getInstance("SHA-1").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun reportUser(userId: String) {
        val host = start(json)
        host.entryPoint.onNewFirebaseToken("fb-1")
        YellowStoneRequestProvider.sendUserId(userId)
        awaitMain { requests("/firebase").isNotEmpty() }
        // Waits for a /firebase request, then half a second more so later requests are logged as
        // well.
        Thread.sleep(500)
    }

    // YellowStoneRequestProvider replays the last token and user id of an earlier test: the last requests are this test's

    @Test
    fun theFirebaseTokenAndUserIdReachTheYsServerSigned() {
        reportUser("user-7")
        awaitMain { requests("/guid").any { it.contains("user-7") } }
        val token = AppConstantYs.VP_APP.tokenValue
        val adId = AdvertisingIdClient.getAdvertisingIdInfo(org.robolectric.RuntimeEnvironment.getApplication()).id
        // The two signs hash their parts in different orders: /firebase starts with the Firebase
        // token, and /guid starts with the advertising id and ends with the user id.
        assertEquals("{\"appToken\":\"$token\",\"uuid\":\"${SharedStoreYellow.UUID}\",\"firebaseToken\":\"fb-1\"," +
            "\"sign\":\"${sha1("fb-1" + "1" + "6e9f04")}\"}", requests("/firebase").last().substringAfter(" {").let { "{$it" })
        assertEquals("{\"appToken\":\"$token\",\"userId\":\"user-7\",\"sign\":\"${sha1(adId + "6e9f04" + "1" + "android" + "user-7")}\"}",
            requests("/guid").last().substringAfter(" {").let { "{$it" })
    }

    @Test
    fun aKeptUserIdIsSentOnceAndUsedToRelogin() {
        reportUser("user-8")
        // After clearing, only the second run's requests are checked: the kept user id is sent in
        // /get-url, and no /guid request is made.
        server.lines.clear()
        reportUser("user-8")
        assertTrue(requests("/get-url").single().contains("\"userId\":\"user-8\""))
        assertEquals(emptyList<String>(), requests("/guid"))
    }
}
