/*
 * Runs the whole library inside Robolectric against a stub server, and starts HostActivity twice
 * so that a first and a second start of the same install can be compared. Each start waits on the
 * main looper until a page is loaded or an error arrives. It then feeds an optional Firebase
 * token, user id, deep link and push URL through the activity and its intent. Last, it prints what
 * the WebView loaded, what errorListener received and whether the error screen was started.
 */
package example

import android.content.Intent
import android.net.Uri
import com.dalviria.injection.core.data.AppConfiguration
import com.dalviria.injection.core.withScheme
import com.dalviria.injection.errorhandler.ErrorActivity
import com.dalviria.injection.firebase.YellowStoneRequestProvider
import com.google.gson.Gson
import okhttp3.HttpUrl
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import java.io.File

/**
 * Starts the stub server and the example host on -Dconfig=FILE, twice (a first and a second start
 * of one install), and prints what the library showed. Options: -Ddeeplink=URL, -Dpush=URL,
 * -Dfirebase=TOKEN, -DuserId=ID.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun run() {
        val json = File(System.getProperty("config") ?: error("give the configuration: -Dconfig=FILE")).readText()
        // A malformed JSON throws in Gson, and a null result throws on .domen; runCatching turns
        // both into an empty domen, so the run carries on here and the port falls back below.
        val domen = runCatching { Gson().fromJson(json, AppConfiguration::class.java).domen }.getOrNull().orEmpty()
        val port = HttpUrl.parse(domen.withScheme())?.port() ?: 8089
        val server = StubServer(listOf("site-one.example", "site-two.example"), port)
        for (start in 1..2) {
            // A RuntimeException thrown from setup() is reported, and the loop moves on to the
            // next start.
            val controller = try {
                startHost(json)
            } catch (refused: RuntimeException) {
                println("start $start: initialize() refused the configuration: $refused")
                continue
            }
            val host = controller.get()
            val app = shadowOf(host.application)
            awaitMain { host.loadedUrl() != null || host.errors.isNotEmpty() }
            println("start $start: WebView loaded ${host.loadedUrl()}")
            System.getProperty("firebase")?.let { host.entryPoint.onNewFirebaseToken(it) }
            System.getProperty("userId")?.let { YellowStoneRequestProvider.sendUserId(it) }
            System.getProperty("deeplink")?.let {
                // Pausing and resuming around the intent change runs the host's onPause and
                // onResume with the new data in place.
                controller.pause()
                host.intent.data = Uri.parse(it)
                controller.resume()
                println("start $start: after the deep link, WebView loaded ${host.loadedUrl()}")
            }
            System.getProperty("push")?.let { push ->
                val shown = host.loadedUrl()
                controller.pause()
                host.intent.putExtra("url", push)
                controller.resume()
                awaitMain { host.loadedUrl() != shown }
                println("start $start: after the push, WebView loaded ${host.loadedUrl()}")
            }
            // Gives background calls time to finish, then drains the main looper once so that the
            // results they posted reach errors.
            Thread.sleep(1000)
            awaitMain { true }
            println("start $start: errorListener received ${host.errors}")
            val next: Intent? = app.nextStartedActivity
            // If the next intent the app started targets the error screen, that activity is built
            // from the same intent so its loaded page can be read.
            if (next?.component?.className == ErrorActivity::class.java.name) {
                val error = Robolectric.buildActivity(ErrorActivity::class.java, next).setup().get()
                println("start $start: the error screen was started; it loaded ${error.loadedUrl()}")
            } else println("start $start: no error screen")
            controller.pause().stop().destroy()
        }
        Thread.sleep(500)
        server.stop()
    }
}
