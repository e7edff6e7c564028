package voiceapp.faceclip

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start (see README): runs the app in Robolectric as its host, prints what the main screen shows
 * and saves a picture of it. Not a test; surefire runs it only when asked with -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {

    @Test
    fun start() {
        TestApp.startServer(5111)
        val activity = TestApp.launch().get()
        TestApp.idle(2000)
        val screen = activity.window.decorView
        println("Action bar: ${activity.supportActionBar?.title}")
        printTexts(screen)
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        val file = File("target/main-screen.png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Main screen saved as ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println("${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
