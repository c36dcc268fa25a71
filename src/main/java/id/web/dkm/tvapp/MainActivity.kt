/*
 * Shows one full-screen WebView with a configured TV page, keeps that page loaded through network
 * loss and renderer crashes, and covers it with a boot-wait panel and a ticking clock while it
 * loads. loadTvPage reads the stored address, normalizes it, picks a cache mode from connectivity
 * and starts the load. The WebViewClient callbacks then set the shared flags
 * pageLoadedSuccessfully, waitingForNetwork and mainFrameLoadFailed. Those flags decide whether
 * the 30-second offline retry, the network listener or the error panel acts next. Renderer
 * crashes, the retry button and back presses all rebuild the WebView through
 * recreateWebViewAndReload. After each load, the injected script runs at several delays so the
 * page's own hooks fire once the page is ready.
 */
package id.web.dkm.tvapp

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_FROM_BOOT = "extra_from_boot"
    }

    private lateinit var webView: WebView
    private lateinit var webViewHost: FrameLayout
    private lateinit var errorPanel: View
    private lateinit var errorMessage: TextView
    private lateinit var retryButton: Button
    private lateinit var loadingBar: ProgressBar

    private lateinit var bootWaitPanel: View
    private lateinit var bootWaitClock: TextView
    private lateinit var bootWaitMessage: TextView

    /**
     * Holds boot-hook runs, delayed panel hides, crash reloads and the offline retry, so that
     * onDestroy and recreateWebViewAndReload can drop all of them in one call.
     */
    private val bootHandler = Handler(Looper.getMainLooper())
    /**
     * The clock tick has its own handler, so clearing bootHandler wholesale leaves the clock
     * running, and showBootWait can stop just the tick.
     */
    private val clockHandler = Handler(Looper.getMainLooper())
    /**
     * Time of the last back press that triggered a reload. It is reset to 0 after settings open,
     * so the next press counts as a first press.
     */
    private var lastBackPressAt = 0L
    /**
     * The normalized address last passed to loadTvPage, without the _app parameter. onResume and
     * loadTvPage compare against it to detect a changed setting.
     */
    private var currentUrl = ""
    /**
     * Crashes counted within a window. The window restarts when more than 60 seconds pass since
     * the previous crash.
     */
    private var rendererCrashCount = 0
    private var lastRendererCrashAt = 0L
    /**
     * Once set, this is never cleared here. configureWebView reads it, so it only affects WebViews
     * created after it is set.
     */
    private var useSoftwareLayer = false
    private var waitingForNetwork = false
    private var pageLoadedSuccessfully = false
    /**
     * Set by a main-frame error and cleared right before each loadUrl. It makes onPageFinished
     * ignore the finish event of the error page.
     */
    private var mainFrameLoadFailed = false

    /**
     * Runs 30 seconds after scheduleOfflineRetry. It reloads only if the activity is alive and the
     * page is still waiting or has never loaded.
     */
    private val offlineRetryRunnable = Runnable {
        if (!isFinishing && !isDestroyed && (waitingForNetwork || !pageLoadedSuccessfully)) {
            loadTvPage(force = true)
        }
    }

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * US locale keeps the 24-hour clock digits the same whatever the device language is.
     */
    private val clockFormat = SimpleDateFormat("HH:mm:ss", Locale.US)
    /**
     * Reposts itself every second, so the clock keeps running until showBootWait(false) or
     * onDestroy removes it.
     */
    private val clockTick = object : Runnable {
        override fun run() {
            if (::bootWaitClock.isInitialized) {
                bootWaitClock.text = clockFormat.format(Date())
            }
            clockHandler.postDelayed(this, 1000L)
        }
    }

    /**
     * Every page call is guarded by typeof, and errors are swallowed, so running this on a page
     * without the hooks does nothing. The contains check means repeated runs add the class only
     * once.
     */
    private val tvBootScript = """
        (function(){
            try {
                if (document.body && !document.body.classList.contains('tv-android')) {
                    document.body.classList.add('tv-android');
                }
                if (typeof finishTvBootWait === 'function') {
                    finishTvBootWait('android app boot');
                } else if (typeof hideTvBootWait === 'function') {
                    hideTvBootWait();
                }
                if (typeof positionTvCountdownLayout === 'function') positionTvCountdownLayout();
            } catch (e) {}
        })();
    """.trimIndent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        webView = findViewById(R.id.webView)
        webViewHost = findViewById(R.id.webViewHost)
        errorPanel = findViewById(R.id.errorPanel)
        errorMessage = findViewById(R.id.errorMessage)
        retryButton = findViewById(R.id.retryButton)
        loadingBar = findViewById(R.id.loadingBar)
        bootWaitPanel = findViewById(R.id.bootWaitPanel)
        bootWaitClock = findViewById(R.id.bootWaitClock)
        bootWaitMessage = findViewById(R.id.bootWaitMessage)

        enterFullscreen()
        configureWebView(webView)
        setupBackNavigation()

        // The panel is shown before any load starts, so the blank WebView is never visible.
        showBootWait(true)

        retryButton.setOnClickListener {
            // Resetting the count gives the four-crash limit a fresh start after a manual retry.
            rendererCrashCount = 0
            recreateWebViewAndReload()
        }

        // On recreation no load starts here; onRestoreInstanceState restores the WebView's saved
        // state instead.
        if (savedInstanceState == null) {
            loadTvPage(force = false)
        }
    }

    override fun onStart() {
        super.onStart()
        // The network listener is only registered between onStart and onStop.
        registerNetworkMonitor()
    }

    override fun onStop() {
        unregisterNetworkMonitor()
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        if (::webView.isInitialized) {
            webView.onResume()
            webView.resumeTimers()
            scheduleTvBootHooks()
        }
        val latestUrl = normalizeTvUrl(TvPrefs.getTvUrl(this))
        if (latestUrl != currentUrl) {
            loadTvPage(force = true)
        }
    }

    override fun onPause() {
        if (::webView.isInitialized) {
            webView.onPause()
        }
        super.onPause()
    }

    override fun onDestroy() {
        // Pending callbacks are cleared before the WebView is destroyed, so no boot hook or reload
        // runs against a destroyed view.
        bootHandler.removeCallbacksAndMessages(null)
        clockHandler.removeCallbacksAndMessages(null)
        cancelOfflineRetry()
        destroyWebViewSafely()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::webView.isInitialized) {
            webView.saveState(outState)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        if (::webView.isInitialized) {
            webView.restoreState(savedInstanceState)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The Menu key opens settings; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            openTvSettings()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Called for the first WebView and again for each rebuilt one. The screen-on flag and cookie
     * settings apply to the window or the whole app, so they are simply reapplied each time.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView(target: WebView) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(target, true)
        target.setLayerType(
            if (useSoftwareLayer) View.LAYER_TYPE_SOFTWARE else View.LAYER_TYPE_HARDWARE,
            null
        )
        target.setInitialScale(100)
        // Removing the name first means the view holds a single bridge under that name, even if
        // the same view is configured again.
        target.removeJavascriptInterface("AndroidTvApp")
        target.addJavascriptInterface(TvAppBridge(this), "AndroidTvApp")

        with(target.settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            mediaPlaybackRequiresUserGesture = false
            loadWithOverviewMode = false
            useWideViewPort = true
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
            textZoom = 100
            loadsImagesAutomatically = true
            cacheMode = WebSettings.LOAD_DEFAULT
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            // Appends an app and version token to the default user agent the WebView reports.
            userAgentString = "$userAgentString DkmTvApp/${BuildConfig.VERSION_NAME}"
        }

        target.isFocusable = true
        target.isFocusableInTouchMode = true
        target.requestFocus()

        target.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Progress between 1 and 99 shows the loading panel. It is skipped while waiting
                // for the network, so the offline text is not replaced.
                if (newProgress in 1..99 && !waitingForNetwork) {
                    showBootWait(true)
                }
                // Boot hooks start from 90 percent, before the finish callback arrives.
                if (newProgress >= 90) {
                    scheduleTvBootHooks()
                }
                if (newProgress >= 100) {
                    // Both this and onPageFinished post a hide, so the panel disappears about 1.2
                    // to 1.5 seconds after completion.
                    bootHandler.postDelayed({ showBootWait(false) }, 1200L)
                }
            }
        }

        target.webViewClient = object : WebViewClient() {
            // Only http(s) navigations stay inside the WebView.
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                val url = request.url?.toString().orEmpty()
                // Returning true stops non-http schemes from loading in the WebView; nothing else
                // is launched for them here.
                return !url.startsWith("http://") && !url.startsWith("https://")
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                showError(false)
                // Connectivity is checked at start so the panel shows the offline text from the
                // beginning.
                val offline = !NetworkUtils.isOnline(this@MainActivity)
                showBootWait(true, offline = offline)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                if (mainFrameLoadFailed) return
                val finishedUrl = url.orEmpty()
                // A successful load must start with http; about:blank, loaded during teardown,
                // never marks the page as loaded.
                if (finishedUrl.startsWith("http")) {
                    pageLoadedSuccessfully = true
                    waitingForNetwork = false
                    cancelOfflineRetry()
                }
                showError(false)
                view?.setInitialScale(100)
                scheduleTvBootHooks()
                bootHandler.postDelayed({ showBootWait(false) }, 1500L)
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                // Errors on images and scripts are ignored; only a failed main document changes
                // state.
                if (!request.isForMainFrame) return
                mainFrameLoadFailed = true

                // When offline, the waiting panel replaces the error panel and a retry is
                // scheduled. The network listener may reload sooner.
                if (!NetworkUtils.isOnline(this@MainActivity)) {
                    pageLoadedSuccessfully = false
                    waitingForNetwork = true
                    showError(false)
                    showBootWait(true, offline = true)
                    scheduleOfflineRetry()
                    return
                }

                // When online, the error panel appears only if no page has loaded yet; a failed
                // later reload leaves the screen as it is.
                if (!pageLoadedSuccessfully) {
                    showLoadError(getString(R.string.error_load_page))
                }
            }

            override fun onRenderProcessGone(
                view: WebView,
                detail: RenderProcessGoneDetail?
            ): Boolean {
                handleRendererCrash()
                // Returning true tells the WebView the app handled the crash, so the app process
                // survives. The dead view is then replaced rather than reused.
                return true
            }
        }
    }

    private fun handleRendererCrash() {
        val now = System.currentTimeMillis()
        // The window is measured from the previous crash, not the first. Crashes at 0, 20 and 40
        // seconds count 1, 2 and 3, while a crash 70 seconds after the last one counts 1 again.
        if (now - lastRendererCrashAt > 60_000L) {
            rendererCrashCount = 0
        }
        lastRendererCrashAt = now
        rendererCrashCount += 1

        // Repeated renderer crashes fall back to software rendering, then give up.
        if (rendererCrashCount >= 2) {
            useSoftwareLayer = true
        }

        if (rendererCrashCount >= 4) {
            showLoadError(getString(R.string.error_webview_crash))
            return
        }

        showError(false)
        showBootWait(true)
        // After 700 ms the view is rebuilt, but only if the activity is still alive.
        bootHandler.postDelayed({
            if (!isFinishing && !isDestroyed) {
                recreateWebViewAndReload()
            }
        }, 700L)
    }

    private fun recreateWebViewAndReload() {
        // This also drops a pending offline retry; loadTvPage schedules a new one if the device is
        // still offline.
        bootHandler.removeCallbacksAndMessages(null)
        showBootWait(true)
        destroyWebViewSafely()

        val fresh = WebView(this).apply {
            id = R.id.webView
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // The host is cleared entirely, so it is expected to hold only the WebView.
        webViewHost.removeAllViews()
        webViewHost.addView(fresh)
        webView = fresh
        configureWebView(webView)
        loadTvPage(force = true)
    }

    private fun destroyWebViewSafely() {
        // The view is blanked and its history cleared before destroy. Exceptions are swallowed so
        // teardown always returns. The field keeps the destroyed view until a new one is assigned.
        if (!::webView.isInitialized) return
        try {
            webView.stopLoading()
            webView.loadUrl("about:blank")
            webView.clearHistory()
            webView.removeAllViews()
            webView.destroy()
        } catch (_: Exception) {
        }
    }

    private fun scheduleTvBootHooks() {
        // Six runs spread over six seconds. Progress updates can trigger this many times per load,
        // so the script may run repeatedly.
        val delays = longArrayOf(0L, 300L, 800L, 1500L, 3000L, 6000L)
        delays.forEach { delayMs ->
            bootHandler.postDelayed({ runTvBootScript() }, delayMs)
        }
    }

    private fun runTvBootScript() {
        if (!::webView.isInitialized) return
        try {
            webView.evaluateJavascript(tvBootScript, null)
        } catch (_: Exception) {
        }
    }

    private fun setupBackNavigation() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val now = System.currentTimeMillis()
                // WebView history goes back first. Only at the first page does the press count
                // toward reload or settings.
                if (::webView.isInitialized && webView.canGoBack()) {
                    webView.goBack()
                    return
                }

                // A second back press in quick succession opens the settings; a single one reloads.
                if (now - lastBackPressAt < 1800L) {
                    openTvSettings()
                    lastBackPressAt = 0L
                    return
                }
                lastBackPressAt = now
                recreateWebViewAndReload()
            }
        })
    }

    private fun loadTvPage(force: Boolean) {
        if (!::webView.isInitialized) return

        val url = normalizeTvUrl(TvPrefs.getTvUrl(this))
        val online = NetworkUtils.isOnline(this)

        // Without force, nothing reloads if the same address is already shown successfully; only
        // the hooks rerun.
        if (!force && url == currentUrl && webView.url != null && pageLoadedSuccessfully) {
            scheduleTvBootHooks()
            return
        }

        currentUrl = url
        showError(false)
        webView.settings.cacheMode =
            if (online) WebSettings.LOAD_DEFAULT else WebSettings.LOAD_CACHE_ELSE_NETWORK
        // When online, a timestamp parameter bypasses cached copies of the page.
        val finalUrl = if (online) {
            if (url.contains("?")) {
                "$url&_app=${System.currentTimeMillis()}"
            } else {
                "$url?_app=${System.currentTimeMillis()}"
            }
        } else {
            waitingForNetwork = true
            url
        }
        if (online) {
            waitingForNetwork = false
            showBootWait(true, offline = false)
        } else {
            showBootWait(true, offline = true)
            scheduleOfflineRetry()
        }
        webView.setInitialScale(100)
        // Cleared immediately before the load, so only errors from this load count as failures.
        mainFrameLoadFailed = false
        webView.loadUrl(finalUrl)
    }

    private fun scheduleOfflineRetry() {
        // Removing before posting keeps a single pending retry; each new offline event pushes it
        // 30 seconds later instead of stacking.
        bootHandler.removeCallbacks(offlineRetryRunnable)
        bootHandler.postDelayed(offlineRetryRunnable, 30_000L)
    }

    private fun cancelOfflineRetry() {
        bootHandler.removeCallbacks(offlineRetryRunnable)
    }

    private fun registerNetworkMonitor() {
        // Prevents a second registration if onStart runs again without onStop.
        if (networkCallback != null) return
        networkCallback = NetworkUtils.registerListener(
            this,
            onAvailable = {
                if (waitingForNetwork || !pageLoadedSuccessfully) {
                    loadTvPage(force = true)
                }
            },
            onLost = {
                if (!pageLoadedSuccessfully) {
                    waitingForNetwork = true
                    showBootWait(true, offline = true)
                    scheduleOfflineRetry()
                }
            }
        )
    }

    private fun unregisterNetworkMonitor() {
        NetworkUtils.unregisterListener(this, networkCallback)
        networkCallback = null
    }

    private fun showBootWait(visible: Boolean, offline: Boolean = false) {
        if (!::bootWaitPanel.isInitialized) return
        // Hiding also stops the clock tick, so no update runs while the panel is gone.
        if (!visible) {
            bootWaitPanel.visibility = View.GONE
            if (::bootWaitMessage.isInitialized) {
                bootWaitMessage.visibility = View.GONE
            }
            clockHandler.removeCallbacks(clockTick)
            loadingBar.visibility = View.GONE
            return
        }

        bootWaitClock.text = clockFormat.format(Date())
        bootWaitPanel.visibility = View.VISIBLE

        if (::bootWaitMessage.isInitialized) {
            bootWaitMessage.visibility = View.VISIBLE
            bootWaitMessage.text = if (offline) {
                "${getString(R.string.boot_wait_offline)}\n\n${getString(R.string.boot_wait_offline_hint)}"
            } else {
                getString(R.string.boot_wait_loading)
            }
        }
        // Remove then post keeps exactly one tick loop running, however often the panel is shown.
        clockHandler.removeCallbacks(clockTick)
        clockHandler.post(clockTick)
        // The loading bar stays hidden in both branches; the panel's clock and message are the
        // only progress display.
        loadingBar.visibility = View.GONE
    }

    private fun normalizeTvUrl(raw: String): String {
        val value = raw.trim()
        if (value.isEmpty()) return "https://mosque-tv.example/tv"
        if (!value.startsWith("http://") && !value.startsWith("https://")) {
            return "https://$value"
        }
        return value
    }

    private fun showLoadError(message: String) {
        errorMessage.text = message
        showError(true)
    }

    private fun showError(visible: Boolean) {
        // The error panel and the WebView host are never visible together. Showing the error also
        // hides the boot panel, but hiding it does not bring the boot panel back.
        errorPanel.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) showBootWait(false)
        if (::webViewHost.isInitialized) {
            webViewHost.visibility = if (visible) View.GONE else View.VISIBLE
        }
    }

    /**
     * Public, unlike the other helpers. It is also reached from the Menu key and a quick second
     * back press.
     */
    fun openTvSettings() {
        startActivity(Intent(this, TvSettingsActivity::class.java))
    }

    private fun enterFullscreen() {
        // Content draws under the system bars, which are hidden; a swipe shows them briefly.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}
