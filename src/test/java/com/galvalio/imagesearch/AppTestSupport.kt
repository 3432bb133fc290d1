/*
 * Shared helpers for Robolectric tests. launch ends activities an earlier test left behind, starts
 * the local servers with the given trends, and starts SearchMainActivity from the launcher intent
 * through resume. searchPage finds the first search page in the pager's child fragments. idle and
 * waitFor drive the main looper in fake time, and waitFor also sleeps in real time so background
 * threads can finish.
 */
package com.galvalio.imagesearch

import android.app.Application
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.galvalio.imagesearch.ui.search.AllInOneSearchFragment
import com.galvalio.imagesearch.ui.search.GoogleSearchFragment
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The host's part for tests: local servers up, the launcher intent started, the main looper run. */
object AppTestSupport {

    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun startServers(trends: String) = servers.LocalServers.start(trends)

    /**
     * Starts the app as its launcher does, with [trends] served from the first request. Screens an
     * earlier test left running are ended first: they would take the process-wide channels
     * (searches, history signals) from this one. The search pages the app registers as back-key
     * receivers lead to their activities.
     */
    fun launch(trends: String = app.assets.open("g_trend.json").reader().readText()): ActivityController<SearchMainActivity> {
        // Activities are found through fragments registered as back-key receivers; distinct ends
        // each activity once, even when several of its fragments are registered.
        GlobalLifeTimeModel.backKeyReceivers.keys.mapNotNull { (it as? Fragment)?.activity }.distinct()
            .forEach { with(InstrumentationRegistry.getInstrumentation()) {
                // Pause, stop and destroy are called in lifecycle order so each screen releases
                // what it holds.
                callActivityOnPause(it); callActivityOnStop(it); callActivityOnDestroy(it) } }
        startServers(trends)
        // Fails here if the package declares no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(SearchMainActivity::class.java, intent).setup()
    }

    /**
     * The 500 ms of fake time lets work posted just after launch run before the caller looks at
     * the screen.
     */
    fun launchApp(trends: String? = null): SearchMainActivity =
        (if (trends == null) launch() else launch(trends)).get().also { idle(500) }

    /** Page [position] of the search screen's pager, which holds its pages as child fragments. */
    fun searchPage(activity: SearchMainActivity, position: Int = 0) =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments
            .filterIsInstance<AllInOneSearchFragment>().firstOrNull()
            ?.childFragmentManager?.findFragmentByTag("f$position") as GoogleSearchFragment?

    /** Runs the main looper's tasks that are due within [ms] of fake time. */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main looper until [done] holds, letting background threads work in between. */
    fun waitFor(what: String, timeoutMs: Long = 10000, done: () -> Boolean) {
        // The deadline is in real time, since fake time only moves when idle runs.
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) {
            // Each round runs 50 ms of fake time on the main looper, then sleeps 10 ms so other
            // threads can deliver results.
            idle(50)
            Thread.sleep(10)
        }
        // done is checked once more after the loop, so a condition met at the last moment still
        // passes.
        assertTrue("timed out waiting for $what", done())
    }
}
