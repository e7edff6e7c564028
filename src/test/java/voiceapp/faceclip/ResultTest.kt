package voiceapp.faceclip

import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import voiceapp.faceclip.control.activity.MainActivity

@RunWith(RobolectricTestRunner::class)
class ResultTest {

    /**
     * Fake MediaStore: with no file set, insert returns null and records nothing; otherwise it
     * keeps the values and answers the given uri with /1 appended.
     */
    class Media : ContentProvider() {
        var file: File? = null
        var values: ContentValues? = null
        override fun onCreate() = true
        override fun insert(uri: Uri, v: ContentValues?) = file?.let { values = v; Uri.withAppendedPath(uri, "1") }
        /**
         * The uri is ignored, so whatever the app writes through the returned descriptor lands in
         * the temp file the test reads back.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
        /**
         * Queries and types answer null, and delete and update report zero rows.
         */
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(uri: Uri) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * Set by openResult, so any test that reads it before that call gets an
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: MainActivity
    private val nav get() = activity.findNavController(R.id.nav_host_fragment)
    /**
     * Name half of the latest logged analytics event; last() throws when nothing was logged.
     */
    private val lastEvent get() = FirebaseAnalytics.getInstance(null).loggedEvents.last().first

    /**
     * Undoes config keys, ad no-fill flags, billing codes and the once-per-process dialog flags,
     * so one test's settings don't reach the next.
     */
    @After
    fun tearDown() = TestApp.reset()

    /** From the main screen's picture to the result screen: face check, first filter, toolbar item. */
    private fun openResult() {
        TestApp.startServer()
        // A zero delay keeps the filter result from being held back.
        TestApp.config("FILTER_DELAY_SECONDS" to 0)
        activity = TestApp.launchNonSubscriber()
        TestApp.openPicture(activity, face = true)
        // The double bang fails the test if the first filter's holder isn't laid out yet.
        activity.findViewById<RecyclerView>(R.id.filters_recycler_view).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val toolbar = activity.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar)
        // The result item is absent before any filter result (TransformationTest checks that), so
        // pressing it earlier would find nothing.
        TestApp.idleUntil("result item") { toolbar.menu.findItem(R.id.fragment_result) != null && !TestApp.locked(activity) }
        toolbar.menu.performIdentifierAction(R.id.fragment_result, 0)
        TestApp.idle()
        assertEquals(R.id.fragment_result, TestApp.destination(activity))
    }

    /**
     * Reads a Uri navigation argument of the current screen; a missing entry, bundle or argument
     * fails with a null-pointer exception.
     */
    private fun arg(name: String) = nav.currentBackStackEntry!!.arguments!!.getParcelable<Uri>(name)!!

    /**
     * Decodes through the content resolver, so it follows whichever provider or file the uri
     * names.
     */
    private fun decode(uri: Uri) = activity.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        TestApp.idle()
    }

    /**
     * Throws ClassCastException if the latest dialog is not an AlertDialog.
     */
    private fun alert() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun message() = TestApp.alertMessage()

    @Test
    fun resultItemShowsWatermarkedResultAndBanner() {
        openResult()
        val shown = decode(arg("resultPictureUriToUse"))
        val original = decode(arg("resultOriginalPictureUri"))
        val mark = BitmapFactory.decodeResource(activity.resources, R.drawable.ic_watermark)
        // The mark's pixel (60, 20) is expected 71 px from the right and 31 from the bottom; a
        // 320×240 result gives (249, 209).
        val x = shown.width - 11 - 60
        val y = shown.height - 11 - 20
        assertEquals(mark.getPixel(60, 20), shown.getPixel(x, y))
        // Differing from the original there shows the mark was drawn over it, while the far corner
        // at (5, 5) stays untouched.
        assertNotEquals(original.getPixel(x, y), shown.getPixel(x, y))
        assertEquals(original.getPixel(5, 5), shown.getPixel(5, 5))

        val img = activity.findViewById<ImageView>(R.id.result_img)
        TestApp.idleUntil("picture") { img.drawable is BitmapDrawable }
        val onScreen = (img.drawable as BitmapDrawable).bitmap
        // The view may hold a resized copy: 160 px wide for a 320 px result gives 0.5, so (249,
        // 209) maps to (124, 104).
        val scale = onScreen.width.toFloat() / shown.width
        assertTrue(Color.red(onScreen.getPixel((x * scale).toInt(), (y * scale).toInt())) > 200)

        val banner = activity.findViewById<ViewGroup>(R.id.ad_container_view)
        // Collects descendants whose text contains "Ad", ignoring case.
        val ads = ArrayList<View>().also { banner.findViewsWithText(it, "Ad", View.FIND_VIEWS_WITH_TEXT) }
        assertTrue(banner.isShown && ads.isNotEmpty())
        assertTrue(activity.findViewById<View>(R.id.watermark_off_btn).isShown)
    }

    @Test
    fun glideClearingDeliveredPicturesKeepsTheResultScreen() {
        openResult()
        Glide.with(activity.applicationContext).apply { pauseAllRequests(); resumeRequests() }
        TestApp.idle()
        assertEquals(R.id.fragment_result, TestApp.destination(activity))
    }

    @Test
    fun shareSendsTheShownPicture() {
        openResult()
        click(R.id.share_btn)
        // Pops the next started intent; if none was started it is null and the next line fails.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/*", send.type)
        assertEquals(arg("resultPictureUriToUse"), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertEquals("share_result", lastEvent)
    }

    @Test
    fun saveWritesTheShownPictureToMediaStore() {
        // Registering under "media", the MediaStore authority, routes the app's insert and
        // openFile to this fake.
        val media = Robolectric.setupContentProvider(Media::class.java, "media")
        media.file = File.createTempFile("saved", ".png")
        openResult()
        click(R.id.save_btn)
        TestApp.idleUntil("alert") { message() != null }
        assertEquals(activity.getString(R.string.alert_saving_to_gallery_success), message())
        // Expects IMG_, eight digits, an underscore, nine digits and .jpg.
        assertTrue(media.values!!.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches(Regex("IMG_\\d{8}_\\d{9}\\.jpg")))
        assertEquals("Pictures/FaceClip", media.values!!.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        val bytes = media.file!!.readBytes()
        // Bytes 1 to 3 of the PNG signature read "PNG", so this checks the written format.
        assertEquals("PNG", String(bytes, 1, 3))
        assertTrue(BitmapFactory.decodeByteArray(bytes, 0, bytes.size).sameAs(decode(arg("resultPictureUriToUse"))))
    }

    @Test
    fun saveWithoutMediaStoreUriShowsFailure() {
        // No file is set, so insert returns null and the app must report failure.
        Robolectric.setupContentProvider(Media::class.java, "media")
        openResult()
        click(R.id.save_btn)
        TestApp.idleUntil("alert") { message() != null }
        assertEquals(activity.getString(R.string.alert_saving_to_gallery_fail), message())
    }

    @Test
    fun newPhotoAsksThenGoesBackToMainScreen() {
        openResult()
        click(R.id.new_photo_btn)
        // The confirmation must already be up after the click's short idle.
        assertEquals(activity.getString(R.string.alert_leave_editor), message())
        val first = alert()
        // Cancelling closes the dialog and keeps the result screen.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestApp.idle()
        assertFalse(first.isShowing)
        assertEquals(R.id.fragment_result, TestApp.destination(activity))

        click(R.id.new_photo_btn)
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.idle()
        assertEquals(R.id.fragment_main, TestApp.destination(activity))
        // No entry behind the main screen means the back stack was cleared, not just popped once.
        assertNull(nav.previousBackStackEntry)
        assertTrue(activity.findViewById<View>(R.id.camera_btn).isShown)
    }

    @Test
    fun removeWatermarkOpensSubscription() {
        openResult()
        click(R.id.watermark_off_btn)
        assertEquals("remove_logo", lastEvent)
        assertEquals(R.id.fragment_subscription, TestApp.destination(activity))
    }
}
