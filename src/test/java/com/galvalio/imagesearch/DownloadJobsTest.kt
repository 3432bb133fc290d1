/*
 * Robolectric tests of saving images from the search grid. Each test launches the app, searches,
 * and hands the page's JavaScript interface hand-made HTML tiles. Their images come from a local
 * HTTP server or inline data URLs. A ContentProvider on an in-memory SQLite table is registered
 * under the media authority, so saved files and their MediaStore rows can both be checked. The
 * tests cover single and multi-select downloads, source downloads behind a rewarded ad and
 * credits, and the storage permission. The helpers at the end are also used by other tests.
 */
package com.galvalio.imagesearch

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.imagesearch.AppTestSupport.idle
import com.galvalio.imagesearch.AppTestSupport.waitFor
import com.galvalio.imagesearch.models.GoogleSearchModel
import com.galvalio.imagesearch.ui.search.DownloadFileFunction
import com.galvalio.imagesearch.ui.search.GoogleSearchFragment
import com.galvalio.imagesearch.utils.SearchConst
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import javax.imageio.ImageIO
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

/** Download jobs (issue 7): one photo, many, the source image, the storage permission. */
@RunWith(RobolectricTestRunner::class)
class DownloadJobsTest {
    /**
     * Port 0 lets the system pick a free port; base reads the bound port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val base get() = "http://127.0.0.1:${server.address.port}"
    /**
     * Kept so tearDown can reset the permission state and end the activity.
     */
    private var controller: ActivityController<SearchMainActivity>? = null

    @Before
    fun setUp() {
        // Every path gets a 4x3 image, PNG for .png paths and JPEG otherwise; a path containing
        // "missing" gets status 404, e.g. /a.jpg gives 200 with JPEG and /missing.jpg gives 404.
        server.createContext("/") { ex ->
            val body = image(if (ex.requestURI.path.endsWith(".png")) "png" else "jpg")
            ex.responseHeaders.add("Content-Type", if (ex.requestURI.path.endsWith(".png")) "image/png" else "image/jpeg")
            ex.sendResponseHeaders(if ("missing" in ex.requestURI.path) 404 else 200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        // MediaStore queries and inserts from the app reach MediaStoreProvider through this
        // authority.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
    }

    @After
    fun tearDown() {
        // Reset while the activity still exists, since answering a request needs it.
        controller?.let { resetStorageStatus(it.get()) }
        controller?.pause()?.stop()?.destroy()
        server.stop(0)
    }

    @Test
    fun downloadOneSavesShowsAndEveryFifthBatchShowsInterstitial() {
        // Granted before launch, so the download runs without a permission prompt.
        shadowOf(AppTestSupport.app).grantPermissions(WRITE)
        val page = searchPage()
        // Tile 0 is fetched from the server; tile 1 is an inline PNG.
        fillGrid(page, tile("u1", "$base/a.jpg") + tile("i1", inline("png")))
        val root = page.requireView()
        tileView(page, 0).click(R.id.photoDownload)
        idle()
        assertEquals(View.VISIBLE, root.vis(R.id.photoDownloadingMain))
        assertEquals(View.VISIBLE, root.vis(R.id.progressbar))
        // The completion text for one saved file.
        val done = page.getString(R.string.download_thumb_complete, 1)
        waitFor("done text") { root.text(R.id.downloadText) == done }
        // The file is named after the tile id, with the extension of the fetched image.
        val file = File(folder(), "file_u1.jpg")
        assertTrue(file.exists())
        assertEquals(View.VISIBLE, root.vis(R.id.downloadChecked))
        assertEquals(View.INVISIBLE, root.vis(R.id.progressbar))
        // The panel shows the saved image once it has loaded off the main thread.
        waitFor("image") { root.findViewById<ImageView>(R.id.downloadedImage1).drawable != null }
        // Exactly one MediaStore row, carrying the saved file's path, and the scanner was given
        // the same path.
        assertEquals(listOf(file.absolutePath), mediaPaths())
        assertTrue(file.absolutePath in ShadowMediaScannerConnection.getSavedPaths())
        // Inline bytes are saved under their own type; the fifth batch brings the interstitial.
        repeat(4) {
            // Checked before each click, so none of the first four batches shows the interstitial.
            assertEquals(0, adLogs("interstitial shown"))
            tileView(page, 1).click(R.id.photoDownload)
            idle()
            assertEquals(View.VISIBLE, root.vis(R.id.progressbar))
            // The progress bar turning invisible marks the end of a batch.
            waitFor("batch done") { root.vis(R.id.progressbar) == View.INVISIBLE }
        }
        assertTrue(File(folder(), "file_i1.png").exists())
        assertEquals(1, adLogs("interstitial shown"))
    }

    @Test
    fun multiSelectSendsTheSelectionAsOneBatchAndClearsIt() {
        shadowOf(AppTestSupport.app).grantPermissions(WRITE)
        val page = searchPage()
        // Four tiles; x1's URL answers 404.
        fillGrid(page, tile("u1", "$base/a.jpg") + tile("g1", inline("gif")) + tile("u2", "$base/b.jpg") + tile("x1", "$base/missing.jpg"))
        val root = page.requireView()
        val all = root.findViewById<View>(R.id.photoDownloadAll)
        // Entering selection mode shows the download-all button and a checkbox on each tile.
        root.click(R.id.photoMultipleDownload)
        idle()
        assertEquals(View.VISIBLE, all.visibility)
        assertEquals(View.VISIBLE, tileView(page, 0).vis(R.id.photoSelect))
        // With nothing selected, download-all starts no batch: the downloading panel is still gone
        // after 1.5 s of fake time.
        all.performClick()
        idle(1500)
        assertEquals(View.GONE, root.vis(R.id.photoDownloadingMain))
        // A tile whose image can't be fetched is neither counted nor saved.
        listOf(0, 1, 3).forEach { tileView(page, it).performClick() }
        all.performClick()
        // Three tiles are selected but the count is 2, because x1's fetch fails.
        val done = page.getString(R.string.download_thumb_complete, 2)
        waitFor("batch") { root.text(R.id.downloadText) == done }
        // The GIF keeps its own extension from the data URL, and u2 is absent.
        assertEquals(listOf("file_g1.gif", "file_u1.jpg"), folder().list()!!.sorted())
        assertEquals(2, mediaPaths().size)
        idle()
        // The selection is cleared once the batch ends.
        assertFalse((0..3).any { tileView(page, it).findViewById<CheckBox>(R.id.photoSelect).isChecked })
        // A second press leaves selection mode and hides download-all.
        root.click(R.id.photoMultipleDownload)
        assertEquals(View.GONE, all.visibility)
    }

    @Test
    fun sourceImageNeedsTheRewardThenSpendsCredits() {
        shadowOf(AppTestSupport.app).grantPermissions(WRITE)
        val page = searchPage()
        fillGrid(page, tile("u1", "$base/a.jpg") + tile("u2", "$base/b.jpg") + tile("u3", "$base/c.jpg"))
        val root = page.requireView()
        val web = web(root)
        // The source download asks first, since no credits exist yet.
        tileView(page, 0).click(R.id.photoDownloadO)
        idle()
        // The prompt to watch an ad appears as a DialogTemplate13 child fragment.
        val dialog = (page.childFragmentManager.findFragmentByTag("DialogTemplate13") as DialogFragment).requireView()
        assertEquals(page.getString(R.string.download_src), dialog.text(R.id.title))
        assertEquals(page.getString(R.string.view_ad_download), dialog.text(R.id.content))
        waitFor("thumbnail") { dialog.findViewById<ImageView>(R.id.imageView).drawable != null }
        // Accepting shows the rewarded ad, after which the app asks the page for this tile's link.
        dialog.click(R.id.ctaBtn)
        // The link's imgurl points at a PNG on the local server, so the source is saved as PNG.
        answerHref(web, "u1", "/imgres?imgurl=$base/big.png&imgrefurl=x")
        // After this download, 4 credits remain.
        val left = page.getString(R.string.remain_download_count, "4")
        val done = page.getString(R.string.download_source_complete, 1) + "\n" + left
        waitFor("source saved") { root.text(R.id.downloadText) == done }
        // Source files carry an "_s" suffix and the source's own extension.
        val file = File(folder(), "file_u1_s.png")
        assertTrue(file.exists())
        assertEquals(listOf(file.absolutePath), mediaPaths())
        assertEquals(1, adLogs("rewarded shown"))
        // With credits left there is no dialog; a link without imgurl fails and costs nothing.
        tileView(page, 1).click(R.id.photoDownloadO)
        // No imgurl in the link: the download fails.
        answerHref(web, "u2", "/imgres?imgrefurl=x")
        val fail = page.getString(R.string.download_fail) + "\n" + left
        waitFor("failure") { root.text(R.id.downloadText) == fail }
        // The failed download added no row.
        assertEquals(1, mediaPaths().size)
        // A source of no known image type keeps the thumbnail's extension.
        tileView(page, 2).click(R.id.photoDownloadO)
        // img.php has no known image type, so the file takes the thumbnail's .jpg.
        answerHref(web, "u3", "/imgres?imgurl=$base/img.php")
        waitFor("third") { File(folder(), "file_u3_s.jpg").exists() }
        // The count drops from 4 to 3, so the failed attempt cost no credit.
        waitFor("count") { page.getString(R.string.remain_download_count, "3") in root.text(R.id.downloadText) }
        // Still one rewarded ad, because credits covered the later downloads.
        assertEquals(1, adLogs("rewarded shown"))
    }

    @Test
    fun downloadAsksForStorageAndRunsOnceGranted() {
        // No permission is granted here, so the first click asks for it.
        val page = searchPage()
        val activity = controller!!.get()
        fillGrid(page, tile("u1", "$base/a.jpg"))
        val download = tileView(page, 0).findViewById<View>(R.id.photoDownload)
        download.performClick()
        idle()
        // Refusing shows the "never ask" toast.
        answerStorage(activity, false)
        assertEquals(page.getString(R.string.permission_stroage_never_ask), ShadowToast.getTextOfLatestToast())
        // A second click while refused saves nothing, even after 1.5 s.
        download.performClick()
        idle(1500)
        assertFalse(File(folder(), "file_u1.jpg").exists())
        // Granting runs the pending download without another click, and the shared status becomes
        // GRANTED.
        answerStorage(activity, true)
        assertEquals(GlobalLifeTimeModel.STATE.GRANTED, GlobalLifeTimeModel.permissionStatus.value.second)
        waitFor("download") { File(folder(), "file_u1.jpg").exists() }
    }

    private fun answerHref(web: WebView, id: String, href: String) {
        // The app asks for a tile's link by loading script into the WebView; the last loaded URL
        // names the tile as "fetchId = '<id>'".
        waitFor("source link asked") { shadowOf(web).lastLoadedUrl.contains("fetchId = '$id'") }
        // Answers as the page's script would, through the app's JavaScript interface.
        html(web).onFetchHref(id, href)
    }

    /**
     * Counts log lines of the AdsStandIn tag that start with what.
     */
    private fun adLogs(what: String) = ShadowLog.getLogsForTag("AdsStandIn").count { it.msg.startsWith(what) }

    @Test
    fun downloadFunctionNamesTheFileByItsTypeAndKeepsNoCopy() {
        // The temporary name sits in the picture folder and is replaced by the final one.
        val tmp = File(folder().apply { mkdirs() }, "pic.tmp")
        var result: Triple<Int, String, Int>? = null
        // Called directly with a continuation that stores the result; getOrThrow rethrows a
        // failure into the test.
        DownloadFileFunction("$base/pic.png", tmp.path)(EmptyCoroutineContext, Continuation(EmptyCoroutineContext) { result = it.getOrThrow() })
        waitFor("the download") { result != null }
        val png = File(folder(), "pic.png")
        // The .tmp name becomes pic.png after the fetched type, with MEDIA_TYPE_PNG as the type.
        assertEquals(Triple(0, png.path, SearchConst.MEDIA_TYPE_PNG), result)
        assertTrue(png.exists())
        assertFalse(tmp.exists())
    }

    /**
     * An image of the given type as a base64 data URL, with no line breaks.
     */
    private fun inline(type: String) = "data:image/$type;base64," + Base64.encodeToString(image(type), Base64.NO_WRAP)

    private fun folder() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ImageSearch")

    private fun searchPage(): GoogleSearchFragment {
        // Stored so tearDown can reset the permission state and end this activity.
        controller = AppTestSupport.launch()
        idle(500)
        // Fails if the pager has not created page 0.
        return AppTestSupport.searchPage(controller!!.get())!!
    }

    /**
     * A grid tile: id, a 4x3 size, an /imgres link carrying the id, and the image source.
     */
    private fun tile(id: String, src: String) = """<div data-id="$id" data-tw="4" data-th="3"><a href="/imgres?id=$id"><img src="$src"></a></div>"""

    /** Searches and hands the page's HTML to the app as the search page's scripts would. */
    private fun fillGrid(page: GoogleSearchFragment, tiles: String) {
        val root = page.requireView()
        root.findViewById<EditText>(R.id.searchLocationText).setText("cats")
        // The search button loads the results page in the WebView.
        root.click(R.id.searchImage)
        idle()
        val web = web(root)
        // The shadow WebView runs no page, so the finish callback is called by hand with the last
        // loaded URL.
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        idle()
        // A status element with data-status 3 comes before the tiles.
        html(web).showHTML("""<html><body><div data-status="3"></div>$tiles</body></html>""")
        // One tile per data-id, e.g. two tile() strings give n = 2.
        val n = Regex("data-id").findAll(tiles).count()
        // Waits for the adapter count and for the last tile's view, since tileView needs a
        // laid-out view holder.
        waitFor("grid") { page.adapter!!.itemCount == n && tileViewOrNull(page, n - 1) != null }
    }

    /**
     * The results WebView is the container's first child.
     */
    private fun web(root: View) = root.findViewById<ViewGroup>(R.id.photoListWebContainer).getChildAt(0) as WebView

    /**
     * The app's interface is registered under the name HtmlViewer.
     */
    private fun html(web: WebView) = shadowOf(web).getJavascriptInterface("HtmlViewer") as GoogleSearchModel.MyJavaScriptInterface

    /**
     * Null while the position has no laid-out view holder.
     */
    private fun tileViewOrNull(page: GoogleSearchFragment, i: Int) =
        page.requireView().findViewById<RecyclerView>(R.id.photoList).findViewHolderForAdapterPosition(i)?.itemView

    private fun tileView(page: GoogleSearchFragment, i: Int) = tileViewOrNull(page, i)!!
}

internal fun View.click(id: Int) = findViewById<View>(id).performClick()
internal fun View.vis(id: Int) = findViewById<View>(id).visibility
internal fun View.text(id: Int): CharSequence = findViewById<TextView>(id).text

/** The paths of MediaStore's image rows, newest first. */
internal fun mediaPaths(): List<String> = AppTestSupport.app.contentResolver.query(
    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA), null, null, "datetaken DESC"
)!!.use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

/** A 4x3 image file's bytes. */
internal fun image(format: String): ByteArray = ByteArrayOutputStream().also {
    // A newly made BufferedImage is zero-filled, so every call gives the same black 4x3 image,
    // encoded in the given format.
    ImageIO.write(BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), format, it)
}.toByteArray()

private const val WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE

/** Answers the app's last storage request as the user would: a refusal is "don't ask again". */
internal fun answerStorage(activity: SearchMainActivity, grant: Boolean) {
    // The answer reuses the request code and permissions of the app's last request.
    val request = shadowOf(activity).lastRequestedPermission
    // The shadow app's permission is set too, so the app's later permission checks agree with the
    // answer.
    if (grant) shadowOf(AppTestSupport.app).grantPermissions(WRITE) else shadowOf(AppTestSupport.app).denyPermissions(WRITE)
    val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    // Delivers the result the way the system would after the dialog.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
    // Runs the work the app posts in response.
    idle()
}

/** Robolectric keeps the app's objects between tests: a later test must not start with GRANTED. */
internal fun resetStorageStatus(activity: SearchMainActivity) {
    // A reset is needed only when the last status is GRANTED and a request exists to answer.
    val granted = GlobalLifeTimeModel.permissionStatus.valueOrNull?.second == GlobalLifeTimeModel.STATE.GRANTED
    if (granted && shadowOf(activity).lastRequestedPermission != null) answerStorage(activity, false)
}

/** The device's media provider (the host's part): MediaStore's image rows in an SQLite table. */
class MediaStoreProvider : ContentProvider() {
    /**
     * In-memory database, created fresh for each provider instance.
     */
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        // The columns of an image row that the app fills and mediaPaths reads, such as _data and
        // datetaken.
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, mime_type TEXT, datetaken INTEGER, _size INTEGER)")
        return true
    }

    /**
     * Returns the content URI with the new row id appended.
     */
    override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, db.insert("images", null, values))
    /**
     * The URI is ignored, and the sort order is passed on so "datetaken DESC" applies.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = db.query("images", p, s, a, null, null, o)
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = db.delete("images", s, a)
    /**
     * Updates change nothing and report 0 rows.
     */
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun getType(uri: Uri): String? = null
}
