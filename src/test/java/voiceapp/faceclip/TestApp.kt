package voiceapp.faceclip

import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import transformationserver.TransformationServer
import voiceapp.faceclip.control.activity.MainActivity

/** Launches the app as a user does and lets the main looper run until a condition holds. */
object TestApp {

    fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    fun idle(millis: Long = 50) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    fun idleUntil(what: String, cap: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + cap
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle(10)
        }
    }
}
