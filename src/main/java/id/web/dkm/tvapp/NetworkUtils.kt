/*
 * Answers whether the current default network can reach the internet, and lets callers follow that
 * network coming and going. isOnline reads the capabilities once. registerListener returns the
 * callback it registered, and the caller must keep it and later pass it to unregisterListener to
 * stop the notifications.
 */
package id.web.dkm.tvapp

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper

object NetworkUtils {

    private fun connectivity(context: Context): ConnectivityManager? =
        context.getSystemService(ConnectivityManager::class.java)

    fun isOnline(context: Context): Boolean {
        // A missing service, no active network or unknown capabilities each count as offline
        // rather than throwing.
        val manager = connectivity(context) ?: return false
        val network = manager.activeNetwork ?: return false
        val capabilities = manager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    // The callbacks arrive on a binder thread; the listeners touch views, so they run on the main thread.
    fun registerListener(
        context: Context,
        onAvailable: () -> Unit,
        onLost: () -> Unit
    ): ConnectivityManager.NetworkCallback? {
        val manager = connectivity(context) ?: return null
        val mainHandler = Handler(Looper.getMainLooper())
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                mainHandler.post(onAvailable)
            }

            override fun onLost(network: Network) {
                mainHandler.post(onLost)
            }
        }
        // Only the system default network is tracked, so a switch to another network is reported
        // through onAvailable.
        manager.registerDefaultNetworkCallback(callback)
        return callback
    }

    fun unregisterListener(context: Context, callback: ConnectivityManager.NetworkCallback?) {
        if (callback == null) return
        connectivity(context)?.unregisterNetworkCallback(callback)
    }
}
