/*
 * Launches MainActivity in a new task, marked as a boot start, when a boot-completed broadcast
 * arrives and stored auto-start is on; any other action does nothing.
 */
package id.web.dkm.tvapp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED || !TvPrefs.isAutoStartEnabled(context)) return
        context.startActivity(
            Intent(context, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(MainActivity.EXTRA_FROM_BOOT, true)
        )
    }
}
