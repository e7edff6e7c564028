package voiceapp.faceclip

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import java.net.ServerSocket
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import transformationserver.TransformationServer
import voiceapp.faceclip.control.activity.MainActivity

@RunWith(RobolectricTestRunner::class)
class TransformationTest {

    private lateinit var a: MainActivity
    /**
     * Grows across tests; read it relative to a size taken just before the taps.
     */
    private val requests = TransformationServer.requests

    @After
    fun tearDown() = TestApp.reset()

    private fun open(face: Boolean) {
        TestApp.startServer()
        TestApp.config("FILTER_DELAY_SECONDS" to 1)
        a = TestApp.launchNonSubscriber()
        TestApp.openPicture(a, face)
    }

    private fun list(id: Int) = a.findViewById<RecyclerView>(id)!!
    private fun tap(id: Int, i: Int) = list(id).findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    private fun name(id: Int, i: Int) =
        list(id).findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(R.id.name_txt)!!.text.toString()
    private fun preview() = (a.findViewById<ImageView>(R.id.preview_img)!!.drawable as? BitmapDrawable)?.bitmap

    /** Mean difference per channel of two pictures, sampled on a grid. */
    private fun diff(p: Bitmap?, q: Bitmap?): Int {
        // Null gives 0, so a wait for a difference above a threshold keeps waiting while no
        // preview is shown.
        if (p == null || q == null) return 0
        var sum = 0
        for (i in 0 until 20) for (j in 0 until 20) {
            // i·(w−1)/19 spans both edges: for width 320, i = 19 gives column 319.
            val c = p.getPixel(i * (p.width - 1) / 19, j * (p.height - 1) / 19)
            val d = q.getPixel(i * (q.width - 1) / 19, j * (q.height - 1) / 19)
            sum += abs(Color.red(c) - Color.red(d)) + abs(Color.green(c) - Color.green(d)) + abs(Color.blue(c) - Color.blue(d))
        }
        // 400 samples × 3 channels = 1200, so the result is the mean per-channel gap, 0 to 255.
        return sum / 1200
    }

    /** Waits for the alert with this message and presses its button. */
    private fun ok(message: Int) {
        TestApp.idleUntil("alert") { TestApp.alertMessage() != null }
        assertEquals(a.getString(message), TestApp.alertMessage())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A longer idle lets the dialog's button action and any navigation finish.
        TestApp.idle(200)
    }

    @Test
    fun faceUnlocksUiWithEightCategoriesAndFirstCategoryFilters() {
        open(face = true)
        assertEquals(R.id.fragment_transformation, TestApp.destination(a))
        assertFalse(TestApp.locked(a))
        // Eight categories; the first one's list holds seven filters.
        assertEquals(8, list(R.id.categories_recycler_view).adapter!!.itemCount)
        assertEquals(7, list(R.id.filters_recycler_view).adapter!!.itemCount)
        assertEquals(a.getString(R.string.filter_toonify_mbx), name(R.id.filters_recycler_view, 0))
    }

    @Test
    fun flatPictureShowsFaceNotFoundWhoseOkGoesBack() {
        open(face = false)
        ok(R.string.alert_face_not_found)
        assertEquals(R.id.fragment_main, TestApp.destination(a))
        assertFalse(TestApp.locked(a))
    }

    @Test
    fun categoryTapShowsItsFilters() {
        open(face = true)
        // The third category holds three filters, blond first.
        tap(R.id.categories_recycler_view, 2)
        TestApp.idle(200)
        assertEquals(3, list(R.id.filters_recycler_view).adapter!!.itemCount)
        assertEquals(a.getString(R.string.filter_blond), name(R.id.filters_recycler_view, 0))
    }

    @Test
    fun filtersSendPictureThenLatentNameAndShowWatermarkedResults() {
        open(face = true)
        TestApp.idleUntil("original preview") { preview() != null }
        val original = preview()!!.copy(Bitmap.Config.ARGB_8888, false)
        // No result item in the menu before any filter result exists.
        assertNull(shadowOf(a).optionsMenu.findItem(R.id.fragment_result))
        val n = requests.size

        tap(R.id.filters_recycler_view, 0)
        // Waits until the UI is unlocked and the preview's mean gap from the original exceeds 20.
        TestApp.idleUntil("first result") { !TestApp.locked(a) && diff(preview(), original) > 20 }
        val event = FirebaseAnalytics.getInstance(null).loggedEvents.last()
        assertEquals("filter_click", event.first)
        assertEquals("toonify_mbx", event.second.getString("filter_name"))
        assertEquals(100, a.findViewById<ProgressBar>(R.id.percentage_progressbar)!!.progress)
        // The first request sends the picture and eye landmarks but no latent name.
        val first = requests[n]
        assertEquals("toonify_mbx", first["filter_name"])
        assertEquals("yes", first["picture"])
        assertNotNull(first["left_eye_x"])
        assertNull(first["latent_name"])
        val r1 = preview()!!.copy(Bitmap.Config.ARGB_8888, false)
        // Watermark: a light box in the bottom-right corner, where the stripes have no white.
        val white = { x: Int, y: Int -> r1.getPixel(r1.width * x / 100, r1.height * y / 100).let { minOf(Color.red(it), Color.green(it), Color.blue(it)) > 200 } }
        // Columns 84–94 % must be white at 95 % height (the mark) and none of them at 5 % height.
        assertTrue("no watermark", (84..94).all { white(it, 95) } && (84..94).none { white(it, 5) })
        assertNotNull(shadowOf(a).optionsMenu.findItem(R.id.fragment_result))

        tap(R.id.filters_recycler_view, 1)
        TestApp.idleUntil("second result") { !TestApp.locked(a) && diff(preview(), r1) > 20 }
        val second = requests[n + 1]
        assertEquals("anime_mbx", second["filter_name"])
        // The second request names a latent the server already holds and sends no picture.
        assertTrue(TransformationServer.latents.containsKey(second["latent_name"]))
        assertNull(second["picture"])

        tap(R.id.filters_recycler_view, 0)
        // A preview within 3 of the first result, with no new request below, shows the result came
        // from a cache.
        TestApp.idleUntil("cached result") { !TestApp.locked(a) && diff(preview(), r1) < 3 }
        assertEquals(n + 2, requests.size)
    }

    @Test
    fun serverErrorShowsAlertAndClearsSelection() {
        open(face = true)
        // Points the proxy at a port that was just free and now has no listener, so the filter
        // request cannot connect.
        System.setProperty("http.proxyPort", ServerSocket(0).use { it.localPort }.toString())
        tap(R.id.filters_recycler_view, 0)
        ok(R.string.alert_server_error)
        // The failed filter must not stay selected.
        assertFalse(list(R.id.filters_recycler_view).findViewHolderForAdapterPosition(0)!!.itemView.isSelected)
        assertFalse(TestApp.locked(a))
    }

    @Test
    fun noNetworkShowsNoInternetAlert() {
        open(face = true)
        val cm = a.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network: the app must alert before sending anything, as the unchanged request
        // count checks.
        shadowOf(cm).setActiveNetworkInfo(null)
        val n = requests.size
        tap(R.id.filters_recycler_view, 0)
        ok(R.string.alert_no_internet)
        assertEquals(n, requests.size)
        assertFalse(list(R.id.filters_recycler_view).findViewHolderForAdapterPosition(0)!!.itemView.isSelected)
    }
}
