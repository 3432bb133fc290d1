/*
 * Checks that DialogTemplate02 built with its Builder shows over the launched app. It also checks
 * that a second dialog, created while the first shows, keeps the title, button text, image and
 * cancel listener set before it has a view.
 */
package com.galvalio.imagesearch

import android.util.Base64
import android.view.View
import android.widget.ImageView
import com.galvalio.imagesearch.AppTestSupport.idle
import com.galvalio.imagesearch.AppTestSupport.waitFor
import com.galvalio.imagesearch.ui.DialogTemplate02
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The builder dialog on common_dialog_02, shown over the app's main screen. */
@RunWith(RobolectricTestRunner::class)
class DialogTemplate02Test {

    @Test
    fun builderShowsItsDialogAndValuesSetOnTheFragmentBeforeItsViewAreApplied() {
        val manager = AppTestSupport.launchApp().supportFragmentManager
        val first = DialogTemplate02.Builder().setTitle("First").show(manager, "first")
        idle()
        assertTrue(first.dialog!!.isShowing)

        // Created while the first shows, the second keeps its builder when the first is closed.
        var cancelled = 0
        // create() builds the fragment without showing it, so the setters below run before its
        // view exists.
        val second = DialogTemplate02.Builder().setTitle("Second").create()
        second.setOnCancelListener { cancelled++ }
        second.setCTAContent("Go")
        // The image is a data URL of a 4x3 PNG, so nothing is fetched over the network.
        second.setImageViewUrl("data:image/png;base64," + Base64.encodeToString(image("png"), Base64.NO_WRAP))
        first.dismiss()
        idle()
        second.show(manager, "second")
        idle()
        val view = second.requireView()
        assertEquals("Second", view.text(R.id.title))
        assertEquals("Go", view.text(R.id.ctaBtn))
        assertEquals(View.VISIBLE, view.vis(R.id.ctaBtn))
        // The image is loaded off the main thread, so idle alone would not be enough.
        waitFor("the image") { view.findViewById<ImageView>(R.id.imageView).drawable != null }
        assertEquals(View.VISIBLE, view.vis(R.id.imageView))
        // The close button counts as a cancel: the listener runs exactly once.
        view.click(R.id.closeBtn)
        assertEquals(1, cancelled)
    }
}
