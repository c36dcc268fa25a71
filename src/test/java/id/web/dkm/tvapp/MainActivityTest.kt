package id.web.dkm.tvapp

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    private val connectivity = context.getSystemService(ConnectivityManager::class.java)

    private fun setOnline(online: Boolean) {
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    private fun launch(): MainActivity {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun MainActivity.webView(): WebView = findViewById(R.id.webView)

    @Test
    fun launcherStartLoadsSavedAddressBehindBootWait() {
        setOnline(true)
        TvPrefs.save(context, "tv.example.org/board", true)
        val activity = launch()

        val webView = activity.webView()
        val url = shadowOf(webView).lastLoadedUrl
        assertTrue(url, url.matches(Regex("https://tv\\.example\\.org/board\\?_app=\\d+")))
        val panel = activity.findViewById<View>(R.id.bootWaitPanel)
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(
            activity.getString(R.string.boot_wait_loading),
            activity.findViewById<TextView>(R.id.bootWaitMessage).text.toString()
        )
        assertTrue(activity.findViewById<TextView>(R.id.bootWaitClock).text.matches(Regex("\\d\\d:\\d\\d:\\d\\d")))

        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(View.GONE, panel.visibility)
    }
}
