package voiceapp.faceclip

import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun mainScreenShowsCameraAndGalleryButtons() {
        val activity = TestApp.launch().get()
        assertEquals("Camera", activity.findViewById<Button>(R.id.camera_btn).text.toString())
        assertEquals("Gallery", activity.findViewById<Button>(R.id.gallery_btn).text.toString())
        assertEquals("FaceClip", activity.supportActionBar!!.title.toString())
    }
}
