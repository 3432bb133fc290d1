/*
 * Drives the downloads gallery under Robolectric. Each test writes image files into the public
 * Pictures folder with matching MediaStore rows, launches the activity, opens the gallery page
 * from the drawer, and then answers the storage prompt so the listing can run. Assertions read the
 * grid adapter and its view holders, the chooser intents the activity starts, and the toasts
 * shown. The controller field holds the activity that is running now, so teardown can reset its
 * storage state and destroy it. Every launch must go through openGallery to keep that field
 * current.
 */
package com.galvalio.imagesearch

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galvalio.imagesearch.AppTestSupport.idle
import com.galvalio.imagesearch.AppTestSupport.waitFor
import com.galvalio.imagesearch.ui.slideshow.SlideshowFragment
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The downloaded-images gallery (issue 8). */
@RunWith(RobolectricTestRunner::class)
class GalleryJobTest {
    /**
     * Set by openGallery on every launch and null before the first one, which is why teardown uses
     * safe calls.
     */
    private var controller: ActivityController<SearchMainActivity>? = null

    @Before
    fun setUp() {
        // Registers the MediaStore provider class under the media authority before each test, so
        // the rows inserted by saved and the app's queries reach the same provider.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
    }

    @After
    fun tearDown() {
        // Runs while get() still returns the activity, before the lifecycle calls below destroy
        // it, so a later test does not start from this test's storage answer.
        controller?.let { resetStorageStatus(it.get()) }
        controller?.pause()?.stop()?.destroy()
    }

    @Test
    fun galleryListsDownloadsAndSharesEditsDeletesRefreshes() {
        // Each image gets its own DATE_TAKEN. Only the ImageSearch folder is expected in the grid,
        // newest first: g (3000), b (2000), a (1000). The Camera image c is left out.
        val a = saved("ImageSearch/file_a.jpg", 1000)
        val g = saved("ImageSearch/file_g.gif", 3000)
        val b = saved("ImageSearch/file_b.jpg", 2000)
        val c = saved("Camera/c.jpg", 4000)
        val page = openGallery()
        val activity = controller!!.get()
        val grid = page.findViewById<RecyclerView>(R.id.photoList)
        val adapter = grid.adapter as SlideshowFragment.PhotoViewAdapter
        // Without the grant the listing waits for it.
        assertEquals(0, adapter.itemCount)
        // The listing starts only after this grant and loads asynchronously, so the count is
        // polled.
        answerStorage(activity, true)
        waitFor("listing") { adapter.itemCount == 3 }
        // Comparing paths checks both the order and that the Camera image is absent.
        assertEquals(listOf(g, b, a).map { it.first }, adapter.getPhotoList(arrayListOf()).map { it.path })
        // Tile 1 is b, a jpg. The expected label follows from the image bytes written by saved,
        // and it is polled because it appears after the listing.
        waitFor("size label") { tile(grid, 1).text(R.id.photoDownloadOriginal) == "4X3" }
        // photoAria is visible only on tile 0, the gif g, and gone on the jpg b.
        assertEquals(View.VISIBLE, tile(grid, 0).vis(R.id.photoAria))
        assertEquals(View.GONE, tile(grid, 1).vis(R.id.photoAria))

        // Opens the viewer dialog for g. idle lets the dialog show before getLatestDialog reads
        // it.
        tile(grid, 0).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        val viewer = dialog.window!!.decorView
        viewer.click(R.id.share)
        val share = chosen(activity, Intent.ACTION_SEND)
        // The stream is the MediaStore uri returned by the insert, and the type follows g's gif
        // MIME type.
        assertEquals(g.second, share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertEquals("image/gif", share.type)
        viewer.click(R.id.edit)
        assertEquals(g.second, chosen(activity, Intent.ACTION_EDIT).data)

        // The delete removes g from the grid and its MediaStore row. mediaPaths still lists the
        // Camera image, so only g is gone.
        viewer.click(R.id.delete)
        waitFor("grid after delete") { adapter.itemCount == 2 }
        assertEquals(listOf(c, b, a).map { it.first }, mediaPaths())
        // After the delete the viewer shows the next photo, b, so share now sends b's uri.
        viewer.click(R.id.share)
        assertEquals(b.second, chosen(activity, Intent.ACTION_SEND).getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        dialog.dismiss()
        // The new file d is seen only when the pull runs the listing again, which takes the count
        // from 2 to 3.
        saved("ImageSearch/file_d.jpg", 5000)
        pull(page.findViewById(R.id.photoListRefresh))
        waitFor("refresh") { adapter.itemCount == 3 }
    }

    @Test
    fun aGalleryLeftWhileAskingNoLongerTakesTheAnswer() {
        saved("ImageSearch/file_a.jpg", 1000)
        openGallery()
        // The first activity is destroyed while its gallery still waits for the storage answer
        // that comes later.
        controller!!.pause().stop().destroy()
        val grid = openGallery().findViewById<RecyclerView>(R.id.photoList)
        // An uncaught exception on the main thread ends the app.
        val crashes = mutableListOf<Throwable>()
        val main = Thread.currentThread()
        val handler = main.uncaughtExceptionHandler
        // Main-thread exceptions are collected instead of ending the run, so a destroyed page that
        // reacts to the answer shows up as an entry in crashes.
        main.setUncaughtExceptionHandler { _, e -> crashes += e }
        answerStorage(controller!!.get(), true)
        waitFor("listing") { grid.adapter!!.itemCount == 1 }
        main.uncaughtExceptionHandler = handler
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun repeatedListingsWaitForOneAnswerOnceAndARowWithoutTypeIsListed() {
        saved("ImageSearch/file_a.jpg", 1000)
        // file_n gets no MIME_TYPE column, to show that the listing still keeps such a row.
        saved("ImageSearch/file_n.png", 2000, typed = false)
        // A status of another permission, so that no earlier storage answer is handed on.
        GlobalLifeTimeModel.permissionStatus.offer(Pair(listOf("none"), GlobalLifeTimeModel.STATE.DECLINED))
        val page = openGallery()
        val activity = controller!!.get()
        // Two pulls before any answer ask for two listings while the grant is still pending.
        repeat(2) { pull(page.findViewById(R.id.photoListRefresh)) }
        idle()
        val toasts = ShadowToast.shownToastCount()
        // The refusal is reported by a single toast, even though two pulls were waiting.
        answerStorage(activity, false)
        assertEquals(toasts + 1, ShadowToast.shownToastCount())

        // The later grant lists both images. The untyped png is newest (2000), so it is at index 0
        // with an empty MIME type.
        answerStorage(activity, true)
        val grid = page.findViewById<RecyclerView>(R.id.photoList)
        waitFor("listing") { grid.adapter!!.itemCount == 2 }
        assertEquals("", (grid.adapter as SlideshowFragment.PhotoViewAdapter).getPhotoList(arrayListOf())[0].mimeType)
    }

    /** Starts the app and opens the gallery from the drawer; its page's view. */
    private fun openGallery(): View {
        // launch() returns the controller. The idles let the activity, and then the navigation,
        // settle.
        controller = AppTestSupport.launch()
        idle(500)
        val activity = controller!!.get()
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_slideshow, 0)
        idle(500)
        // The page is found in the nav host's child manager under a tag equal to the destination
        // id as text.
        return activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.findFragmentByTag(R.id.nav_slideshow.toString())!!.requireView()
    }

    /** An image file in Pictures and its MediaStore row, as a download leaves them: (path, uri). */
    private fun saved(name: String, taken: Long, typed: Boolean = true): Pair<String, Uri> {
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name)
        file.parentFile!!.mkdirs()
        // The bytes come from image() for the extension's type, with jpg spelled jpeg as MIME
        // subtypes use.
        file.writeBytes(image(file.extension.replace("jpg", "jpeg")))
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DATA, file.absolutePath)
            // With typed false the row has no MIME type column at all.
            if (typed) put(MediaStore.Images.Media.MIME_TYPE, "image/" + file.extension.replace("jpg", "jpeg"))
            put(MediaStore.Images.Media.DATE_TAKEN, taken)
        }
        // The absolute path is both the DATA column and the path the gallery reports, so tests can
        // match either one.
        return file.absolutePath to AppTestSupport.app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
    }

    /**
     * Only laid-out positions have a view holder; a position off screen fails the non-null
     * assertion.
     */
    private fun tile(grid: RecyclerView, i: Int) = grid.findViewHolderForAdapterPosition(i)!!.itemView

    /** The intent offered in the chooser that the app started last. */
    private fun chosen(activity: SearchMainActivity, action: String): Intent {
        // nextStartedActivity takes the entry off the queue, so each share or edit click must be
        // followed by exactly one call here.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.also { assertEquals(action, it.action) }
    }

    /**
     * The user's pull-down on the list. Robolectric runs the layout's spinner animation without the
     * end callback through which a pull reaches the listener: the listener is called as it would.
     */
    private fun pull(refresh: SwipeRefreshLayout) {
        // Reads the private mListener field by reflection. The cast fails if no listener was set.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }
}
