package id.web.dkm.tvapp

import android.webkit.JavascriptInterface

// Reached by the page's script as AndroidTvApp.
class TvAppBridge(private val activity: MainActivity) {

    // Script calls arrive on a WebView thread.
    @JavascriptInterface
    fun openSettings() {
        // Activity work must run on the UI thread, so the call is posted there.
        activity.runOnUiThread { activity.openTvSettings() }
    }
}
