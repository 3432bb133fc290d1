/*
 * Launches the app and checks the first screen: the drawer menu, both tab titles, a shown search
 * box and a filled ad container. Then, in native graphics mode so that drawing gives real pixels,
 * it saves the window as a PNG and prints the toolbar title and every visible text for a person to
 * inspect.
 */
package com.galvalio.imagesearch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start command: launches SearchMainActivity as the manifest's launcher entry does. */
@RunWith(RobolectricTestRunner::class)
class StartAppTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun startsMainScreenWithSearchScreen() {
        val activity = AppTestSupport.launchApp()

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        val nav = activity.findViewById<NavigationView>(R.id.nav_view)
        assertNotNull(nav.menu.findItem(R.id.nav_slideshow))
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        assertEquals(activity.getString(R.string.tab_image), tabs.getTabAt(0)!!.text)
        assertEquals(activity.getString(R.string.tab_design), tabs.getTabAt(1)!!.text)
        assertTrue(activity.findViewById<View>(R.id.searchLocationText).isShown)
        assertTrue(activity.findViewById<ViewGroup>(R.id.adViewMain).childCount > 0)

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, so the file lands under the directory the
        // tests run from.
        val out = File("target/screenshots/start.png")
        out.parentFile!!.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Title: ${toolbar.title}")
        println("Visible texts: " + texts(root).joinToString(" | "))
        println("Screenshot: ${out.absolutePath}")
    }

    /**
     * Walks the view tree depth first; a view that is not shown is skipped together with all its
     * children, and blank texts are dropped.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
