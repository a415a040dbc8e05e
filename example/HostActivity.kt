package example

import android.app.Activity
import android.arch.lifecycle.MutableLiveData
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.dalviria.injection.EntryPoint
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * An example host app's activity: it gives the library its configuration and forwards its life.
 */
class HostActivity : AppCompatActivity() {
    val errors = mutableListOf<Boolean?>()
    lateinit var entryPoint: EntryPoint

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this))
        val errorListener = MutableLiveData<Boolean>()
        errorListener.observeForever { errors.add(it) }
        entryPoint = EntryPoint(this, intent.getStringExtra(CONFIG)!!, errorListener)
        entryPoint.initialize()
    }

    override fun onResume() {
        super.onResume()
        entryPoint.onResume()
    }

    override fun onPause() {
        entryPoint.onPause()
        super.onPause()
    }

    override fun onBackPressed() = entryPoint.onBackPressed()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        entryPoint.saveState(outState)
    }

    companion object {
        const val CONFIG = "config"
    }
}

/** Starts the host on a configuration, as the system does. */
fun startHost(json: String, intent: Intent = Intent()): ActivityController<HostActivity> =
    Robolectric.buildActivity(HostActivity::class.java, intent.putExtra(HostActivity.CONFIG, json)).setup()

/** The WebView that the library put in the activity, if any. */
fun Activity.webView(): WebView? {
    val first = findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)
    return first as? WebView ?: (first as? ViewGroup)?.getChildAt(0) as? WebView
}

fun Activity.loadedUrl(): String? = webView()?.let { shadowOf(it).lastLoadedUrl }

/** Runs the main looper until the condition holds, or 10 s have passed. */
fun awaitMain(condition: () -> Boolean): Boolean {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        Thread.sleep(20)
    }
    return false
}
