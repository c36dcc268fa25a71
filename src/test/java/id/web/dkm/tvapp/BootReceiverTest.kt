/*
 * Checks under Robolectric that a boot broadcast reaches BootReceiver and starts the TV page only
 * while auto-start is on.
 */
package id.web.dkm.tvapp

import android.app.Application
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BootReceiverTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    /**
     * Sends the broadcast and runs the main looper so the receiver executes. It then takes the
     * next started activity, which is null when none was launched.
     */
    private fun boot(): Intent? {
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(context).nextStartedActivity
    }

    @Test
    fun bootStartsTheTvPageOnlyWhileAutoStartIsOn() {
        val started = boot()!!
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra(MainActivity.EXTRA_FROM_BOOT, false))
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // Nothing was saved before the first boot, so that launch came from auto-start defaulting
        // to true; saving false must suppress the next one.
        TvPrefs.save(context, BuildConfig.TV_START_URL, false)
        assertNull(boot())
    }
}
