/*
 * Drives MainActivity and TvSettingsActivity under Robolectric. It checks page loading, the boot
 * wait panel, network loss, load errors, renderer crashes, back and menu handling, the script
 * bridge and the settings round trip. Network state is faked through the shadow
 * ConnectivityManager's capabilities. WebView events are fired by calling the shadow's
 * WebViewClient directly. Each check looks the WebView up again, because retry and crash handling
 * replace it.
 */
package id.web.dkm.tvapp

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * This is the same manager that NetworkUtils obtains, so its shadow decides what isOnline sees
     * and holds the callbacks that were registered.
     */
    private val connectivity = context.getSystemService(ConnectivityManager::class.java)

    /**
     * Replaces the active network's capabilities. Online adds the internet capability; offline
     * leaves an empty set, which isOnline reads as offline.
     */
    private fun setOnline(online: Boolean) {
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /**
     * Starts from the package's launcher intent, which carries no boot extra, and uses setup() to
     * bring the activity to the resumed, visible state.
     */
    private fun launch(): ActivityController<MainActivity> {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    private fun MainActivity.webView(): WebView = findViewById(R.id.webView)

    private fun MainActivity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    private fun MainActivity.visibility(id: Int): Int = findViewById<View>(id).visibility

    /**
     * Consumes the next queued start, so each start is seen once, and null comes back when none is
     * pending.
     */
    private fun MainActivity.startedActivity(): String? =
        shadowOf(this).nextStartedActivity?.component?.className

    /**
     * Advances the main looper clock by the given seconds, running any posts that fall due in that
     * span.
     */
    private fun idle(seconds: Long) = ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)

    /**
     * Builds a WebResourceRequest as a dynamic proxy that answers only isForMainFrame; any other
     * call returns null.
     */
    private fun request(forMainFrame: Boolean) =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, method, _ ->
            if (method.name == "isForMainFrame") forMainFrame else null
        } as WebResourceRequest

    /**
     * A fixed error to hand to onReceivedError; the tests assert on panels and messages, never on
     * these values.
     */
    private val failure = object : WebResourceError() {
        override fun getErrorCode() = -2
        override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
    }

    @Test
    fun launcherStartLoadsSavedAddressBehindBootWait() {
        setOnline(true)
        // The address is saved without a scheme, and the assertion below expects https and a
        // numeric _app query parameter to be added.
        TvPrefs.save(context, "tv.example.org/board", true)
        val activity = launch().get()

        val webView = activity.webView()
        val url = shadowOf(webView).lastLoadedUrl
        assertTrue(url, url.matches(Regex("https://tv\\.example\\.org/board\\?_app=\\d+")))
        assertEquals(View.VISIBLE, activity.visibility(R.id.bootWaitPanel))
        assertEquals(activity.getString(R.string.boot_wait_loading), activity.text(R.id.bootWaitMessage))
        assertTrue(activity.text(R.id.bootWaitClock).matches(Regex("\\d\\d:\\d\\d:\\d\\d")))

        // The panel is checked only after two seconds of looper time have run past the page
        // finish.
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        idle(2)
        assertEquals(View.GONE, activity.visibility(R.id.bootWaitPanel))
    }

    @Test
    fun offlineStartWaitsOnTheCacheAndReloadsWhenTheNetworkReturns() {
        // The device is offline at launch, so the start page is expected from the cache, with no
        // _app parameter.
        setOnline(false)
        val activity = launch().get()
        val webView = activity.webView()
        // A main frame error followed by a page finish while offline. The asserts expect the
        // offline message and its hint, joined by a blank line.
        shadowOf(webView).webViewClient.onReceivedError(webView, request(forMainFrame = true), failure)
        shadowOf(webView).webViewClient.onPageFinished(webView, BuildConfig.TV_START_URL)

        assertEquals(BuildConfig.TV_START_URL, shadowOf(activity.webView()).lastLoadedUrl)
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, activity.webView().settings.cacheMode)
        assertEquals(
            "${activity.getString(R.string.boot_wait_offline)}\n\n${activity.getString(R.string.boot_wait_offline_hint)}",
            activity.text(R.id.bootWaitMessage)
        )

        // The return of the network is signalled by calling every registered callback's
        // onAvailable by hand. The main looper must then run, because NetworkUtils posts the
        // listener there.
        setOnline(true)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(activity.webView()).lastLoadedUrl.startsWith("${BuildConfig.TV_START_URL}?_app="))
        assertEquals(WebSettings.LOAD_DEFAULT, activity.webView().settings.cacheMode)
        assertEquals(activity.getString(R.string.boot_wait_loading), activity.text(R.id.bootWaitMessage))
    }

    @Test
    fun mainFrameLoadErrorShowsRetryWhichLoadsANewWebView() {
        setOnline(true)
        val activity = launch().get()
        val webView = activity.webView()
        val client = shadowOf(webView).webViewClient

        // A failed subresource leaves the page showing; only a main frame failure swaps in the
        // error panel.
        client.onReceivedError(webView, request(forMainFrame = false), failure)
        assertEquals(View.GONE, activity.visibility(R.id.errorPanel))

        client.onReceivedError(webView, request(forMainFrame = true), failure)
        assertEquals(View.VISIBLE, activity.visibility(R.id.errorPanel))
        assertEquals(View.GONE, activity.visibility(R.id.webViewHost))
        assertEquals(activity.getString(R.string.error_load_page), activity.text(R.id.errorMessage))
        // A late page finish for the failed load must not clear the error panel.
        client.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, activity.visibility(R.id.errorPanel))

        // Retry builds a fresh WebView instead of reloading the old one, and it restores the host
        // container.
        activity.findViewById<Button>(R.id.retryButton).performClick()
        assertNotSame(webView, activity.webView())
        assertTrue(shadowOf(activity.webView()).lastLoadedUrl.contains("?_app="))
        assertEquals(View.GONE, activity.visibility(R.id.errorPanel))
        assertEquals(View.VISIBLE, activity.visibility(R.id.webViewHost))
    }

    @Test
    fun rendererCrashesRecreateTheWebViewThenUseSoftwareThenGiveUp() {
        setOnline(true)
        val activity = launch().get()
        // Each renderer loss gets one second of looper time, after which a new WebView must be in
        // place with no error panel.
        fun crash(): WebView {
            val gone = activity.webView()
            shadowOf(gone).webViewClient.onRenderProcessGone(gone, null)
            idle(1)
            assertEquals(View.GONE, activity.visibility(R.id.errorPanel))
            return activity.webView().also { assertNotSame(gone, it) }
        }

        val first = crash()
        // The first replacement keeps hardware layers and the second switches to software. After
        // the third, the next loss gives up and shows the crash message.
        assertEquals(View.LAYER_TYPE_HARDWARE, first.layerType)
        assertTrue(shadowOf(first).lastLoadedUrl.contains("?_app="))
        assertEquals(View.LAYER_TYPE_SOFTWARE, crash().layerType)
        val third = crash()

        shadowOf(third).webViewClient.onRenderProcessGone(third, null)
        assertEquals(View.VISIBLE, activity.visibility(R.id.errorPanel))
        assertEquals(activity.getString(R.string.error_webview_crash), activity.text(R.id.errorMessage))
    }

    @Test
    fun backGoesBackInThePageThenReloadsThenOpensSettingsAsMenuDoes() {
        setOnline(true)
        val activity = launch().get()
        val first = activity.webView()

        // Back first goes back in the page history when it can, and keeps the same WebView.
        shadowOf(first).setCanGoBack(true)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(first).goBackInvocations)
        assertEquals(first, activity.webView())

        shadowOf(first).setCanGoBack(false)
        // With no history, back recreates the WebView and opens nothing; only the next back press
        // opens settings.
        activity.onBackPressedDispatcher.onBackPressed()
        assertNotSame(first, activity.webView())
        assertEquals(null, activity.startedActivity())

        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(TvSettingsActivity::class.java.name, activity.startedActivity())

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, null))
        assertEquals(TvSettingsActivity::class.java.name, activity.startedActivity())
    }

    @Test
    fun pageScriptOpensSettingsThroughTheBridge() {
        val activity = launch().get()
        val bridge = shadowOf(activity.webView()).getJavascriptInterface("AndroidTvApp") as TvAppBridge

        // The bridge is called off the main thread, so runOnUiThread has to post, and idling the
        // main looper then runs the work.
        Thread { bridge.openSettings() }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(TvSettingsActivity::class.java.name, activity.startedActivity())
    }

    @Test
    fun settingsRefuseABlankAddressAndStoreANewOne() {
        val main = launch().get()
        main.openTvSettings()
        val settings = Robolectric.buildActivity(TvSettingsActivity::class.java, shadowOf(main).nextStartedActivity)
            .setup().get()
        val urlInput = settings.findViewById<EditText>(R.id.urlInput)
        val saveButton = settings.findViewById<Button>(R.id.saveButton)
        // Nothing has been saved yet, so the fields show the build's start address and
        // auto-start's default of true.
        assertEquals(BuildConfig.TV_START_URL, urlInput.text.toString())
        assertTrue(settings.findViewById<CheckBox>(R.id.autoStartCheckbox).isChecked)

        urlInput.setText("   ")
        saveButton.performClick()
        assertEquals(settings.getString(R.string.settings_url_required), urlInput.error.toString())
        // The blank entry must not reach storage, which is checked directly on the file and key
        // that TvPrefs uses.
        assertFalse(context.getSharedPreferences("tv_prefs", Context.MODE_PRIVATE).contains("tv_url"))

        urlInput.setText(" tv.example.org/new ")
        settings.findViewById<CheckBox>(R.id.autoStartCheckbox).isChecked = false
        saveButton.performClick()
        assertEquals("tv.example.org/new", TvPrefs.getTvUrl(context))
        assertFalse(TvPrefs.isAutoStartEnabled(context))
        assertEquals(settings.getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun saveAndOpenClosesSettingsAndTheResumedPageLoadsTheNewAddress() {
        setOnline(true)
        val main = launch()
        assertTrue(main.get().onKeyDown(KeyEvent.KEYCODE_MENU, null))
        // Mimics settings covering the page: pause, settings comes up, then stop. After the test
        // button finishes settings, restart and resume bring the page back.
        val settings = Robolectric.buildActivity(TvSettingsActivity::class.java, shadowOf(main.get()).nextStartedActivity)
        main.pause()
        settings.setup()
        main.stop()

        settings.get().findViewById<EditText>(R.id.urlInput).setText("tv.example.org/new")
        settings.get().findViewById<Button>(R.id.testButton).performClick()
        assertTrue(settings.get().isFinishing)

        main.restart().start().resume()
        // The expected address has https prepended and the _app parameter appended, as at launch.
        assertTrue(shadowOf(main.get().webView()).lastLoadedUrl.startsWith("https://tv.example.org/new?_app="))
    }
}
