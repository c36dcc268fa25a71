/*
 * Keeps the page address and the auto-start choice in one private preferences file, which the
 * boot, settings and page code all read.
 */
package id.web.dkm.tvapp

import android.content.Context
import android.content.SharedPreferences

object TvPrefs {

    private const val PREFS_NAME = "tv_prefs"
    private const val KEY_TV_URL = "tv_url"
    private const val KEY_AUTO_START = "auto_start"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Until an address is saved, the build's start address is returned, so a fresh install opens
     * that page.
     */
    fun getTvUrl(context: Context): String =
        prefs(context).getString(KEY_TV_URL, null) ?: BuildConfig.TV_START_URL

    // A kiosk starts on boot until that is turned off.
    fun isAutoStartEnabled(context: Context): Boolean =
        prefs(context).getBoolean(KEY_AUTO_START, true)

    fun save(context: Context, tvUrl: String, autoStart: Boolean) {
        prefs(context).edit()
            .putString(KEY_TV_URL, tvUrl)
            .putBoolean(KEY_AUTO_START, autoStart)
            .apply()
    }
}
