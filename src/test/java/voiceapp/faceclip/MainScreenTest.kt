/*
 * Robolectric tests of the main screen and of the two ways into the transformation screen.
 * FakeMedia is registered under the "media" authority and serves PNG files by id, so the grid scan
 * works on decoded pictures from TestApp.picture. Helpers find the NavController, answer the last
 * permission request, unwrap the chooser a button starts, and cancel a result. With these, the
 * tests check the window lock around each chooser, the permission placeholder, the newest-first
 * grid of face pictures, the email case with no mail app, and the camera and pick results.
 */
package voiceapp.faceclip

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import voiceapp.faceclip.config.PERMISSIONS_GALLERY
import voiceapp.faceclip.control.activity.MainActivity
import voiceapp.faceclip.utils.sendEmail
import voiceapp.faceclip.viewmodel.MainViewModel

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /** MediaStore images as the device's media provider serves them: id, date_modified, file. */
    class FakeMedia : ContentProvider() {
        val rows = mutableListOf<Triple<Long, Long, File>>()
        override fun onCreate() = true
        /**
         * Only _id is returned, whatever projection is asked for. Rows are sorted newest first
         * only when the order is exactly "date_modified DESC"; for example, rows dated 100, 300
         * and 200 come back as ids 2, 3, 1.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, order: String?) =
            MatrixCursor(arrayOf("_id")).apply {
                val sorted = if (order == "date_modified DESC") rows.sortedByDescending { it.second } else rows
                sorted.forEach { addRow(arrayOf(it.first)) }
            }
        /**
         * The Uri's last segment is matched against the row id, so a Uri ending in 3 opens that
         * row's file; an unknown id makes first throw NoSuchElementException.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(
            rows.first { it.first.toString() == uri.lastPathSegment }.third, ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = "image/png"
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @After
    fun after() = TestApp.reset()

    private fun nav(a: MainActivity) =
        (a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /**
     * Waits for the transformation screen, then checks the Uri stored under the "pictureUri" key
     * that TransformationFragmentArgs reads.
     */
    private fun assertOpened(a: MainActivity, uri: Uri) {
        TestApp.idleUntil("transformation screen") { nav(a).currentDestination?.id == R.id.fragment_transformation }
        @Suppress("DEPRECATION")
        assertEquals(uri, nav(a).currentBackStackEntry!!.arguments!!.getParcelable<Uri>("pictureUri"))
    }

    /**
     * Grants the permissions in the shadow app only for a granted answer, so later permission
     * checks agree with the result. It then delivers the result with the original request code.
     */
    private fun answerPermission(a: MainActivity, result: Int) {
        val request = shadowOf(a).lastRequestedPermission
        if (result == PERMISSION_GRANTED) shadowOf(a.application).grantPermissions(*request.requestedPermissions)
        @Suppress("DEPRECATION")
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        TestApp.idle()
    }

    /** Clicks the button and returns the intent inside the chooser it starts, with the UI locked. */
    private fun chooser(a: MainActivity, button: Int, answer: () -> Unit = {}): Pair<Intent, Intent> {
        a.findViewById<Button>(button).performClick()
        TestApp.idle()
        // Runs after the click, so a permission prompt raised by the click is answered before the
        // chooser is looked up.
        answer()
        // nextStartedActivityForResult takes the recorded start off the queue, so each call sees
        // the next chooser.
        val started = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        assertTrue(TestApp.locked(a))
        @Suppress("DEPRECATION")
        return started to started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    }

    /**
     * Cancelling must unlock the window and leave the main screen as the current destination.
     */
    private fun cancel(a: MainActivity, started: Intent) {
        shadowOf(a).receiveResult(started, RESULT_CANCELED, null)
        TestApp.idle()
        assertFalse(TestApp.locked(a))
        assertEquals(R.id.fragment_main, nav(a).currentDestination!!.id)
    }

    @Test
    fun mainScreenShowsItsPartsAndLocksTheWindowWhenAsked() {
        val a = TestApp.launch().get()
        assertEquals("Camera", a.findViewById<Button>(R.id.camera_btn).text.toString())
        assertEquals("Gallery", a.findViewById<Button>(R.id.gallery_btn).text.toString())
        assertNotNull(a.findViewById<View>(R.id.permission_btn))
        assertNotNull(a.findViewById<View>(R.id.ad_container_view))
        assertEquals("FaceClip", a.supportActionBar!!.title.toString())
        assertNotNull(shadowOf(a).optionsMenu.findItem(R.id.fragment_subscription))
        // The lock is driven from the view model alone: onLockUi and onLockUiComplete flip the
        // window through MainActivity's observer.
        val model = ViewModelProvider(a)[MainViewModel::class.java]
        model.onLockUi()
        TestApp.idle()
        assertTrue(TestApp.locked(a))
        model.onLockUiComplete()
        TestApp.idle()
        assertFalse(TestApp.locked(a))
    }

    @Test
    fun galleryGridListsNewestFacePicturesAndOpensTheTappedOne() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PERMISSIONS_GALLERY)
        val media = Robolectric.setupContentProvider(FakeMedia::class.java, "media")
        // Ids 1 and 3 hold faces and are dated 100 and 200; id 2, dated 300, has none. The grid
        // keeps the two face pictures newest first, so position 0 is id 3.
        listOf(Triple(1L, 100L, true), Triple(2L, 300L, false), Triple(3L, 200L, true)).forEach { (id, date, face) ->
            val file = File.createTempFile("media", ".png")
            file.outputStream().use { TestApp.picture(face, 64, 64).compress(Bitmap.CompressFormat.PNG, 100, it) }
            media.rows += Triple(id, date, file)
        }
        val a = TestApp.launch().get()
        val grid = a.findViewById<RecyclerView>(R.id.images_recycler_view)
        val progress = a.findViewById<ProgressBar>(R.id.percentage_progressbar)
        // At 100 the bar is hidden again, matching the binding's 1..99 range.
        TestApp.idleUntil("scan") { progress.progress == 100 }
        assertEquals(View.GONE, progress.visibility)
        TestApp.idleUntil("grid") { grid.adapter!!.itemCount > 0 }
        assertEquals(2, grid.adapter!!.itemCount)
        TestApp.idleUntil("grid items") { grid.findViewHolderForAdapterPosition(0) != null }
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.image_view).performClick()
        assertOpened(a, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "3"))
    }

    @Test
    fun placeholderAsksForThePermissionAndShowsTheGridOnceGranted() {
        val a = TestApp.launch().get()
        a.findViewById<Button>(R.id.permission_btn).performClick()
        // A denied answer shows the no-permission alert, and confirming it leaves the placeholder
        // in place.
        answerPermission(a, PERMISSION_DENIED)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(a.getString(R.string.alert_no_permissions), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertNotNull(a.findViewById<View>(R.id.permission_btn))
        a.findViewById<Button>(R.id.permission_btn).performClick()
        answerPermission(a, PERMISSION_GRANTED)
        assertNotNull(a.findViewById<View>(R.id.images_recycler_view))
        // Once the permission is granted, the grid replaces the placeholder and its button leaves
        // the view tree.
        assertEquals(null, a.findViewById<View>(R.id.permission_btn))
    }

    @Test
    fun emailWithoutAnEmailAppOpensNothing() {
        val app = RuntimeEnvironment.getApplication()
        // With checkActivities(true), Robolectric refuses intents that no installed activity
        // resolves, and no mail app is installed here. The test expects sendEmail to start nothing
        // and not throw.
        shadowOf(app).checkActivities(true)
        app.sendEmail("support@example.com", "FaceClip")
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun cameraPhotoOpensTheTransformationScreen() {
        val a = TestApp.launch().get()
        // The first camera chooser raises the permission prompt and is then cancelled; the second
        // runs with the permission already granted.
        cancel(a, chooser(a, R.id.camera_btn) { answerPermission(a, PERMISSION_GRANTED) }.first)
        val (chooser, capture) = chooser(a, R.id.camera_btn)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        @Suppress("DEPRECATION")
        val out = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The output Uri comes from the app's FileProvider, which lets the test write the captured
        // picture through the content resolver.
        assertEquals("content://voiceapp.faceclip.fileprovider", "${out.scheme}://${out.authority}")
        a.contentResolver.openOutputStream(out)!!.use { TestApp.picture(true, 64, 64).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // RESULT_OK with no data is enough here, because the camera path uses the Uri it passed in
        // EXTRA_OUTPUT.
        shadowOf(a).receiveResult(chooser, RESULT_OK, null)
        assertOpened(a, out)
    }

    @Test
    fun pickedPictureOpensTheTransformationScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PERMISSIONS_GALLERY)
        val a = TestApp.launch().get()
        // The gallery permission was granted up front, so no prompt appears and the chooser opens
        // at once.
        cancel(a, chooser(a, R.id.gallery_btn).first)
        val (chooser, pick) = chooser(a, R.id.gallery_btn)
        assertEquals(Intent.ACTION_PICK, pick.action)
        val picked = Uri.parse("content://media/external/images/media/7")
        // For a pick, the Uri comes back as the result intent's data, and that same Uri reaches
        // the transformation screen.
        shadowOf(a).receiveResult(chooser, RESULT_OK, Intent().setData(picked))
        assertOpened(a, picked)
    }
}
