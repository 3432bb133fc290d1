/*
 * Robolectric tests that launch SearchMainActivity through AppTestSupport and check its jobs from
 * the outside. They cover the loop that closes the keyboard of a hidden search screen, the EU
 * consent dialog, the safe search setting, drawer navigation, the back key sequence and the forced
 * update dialog. The private helpers do what a device would do by itself: remoteConfigFile feeds
 * remote config values, and frames draws the window so drawer slides advance. selectDrawerItem,
 * openDrawer and pressBack each follow their action with frames. Remote config and
 * GlobalLifeTimeModel.backKeyReceivers outlive a single test, so the @After method and a finally
 * block put them back.
 */
package com.galvalio.imagesearch

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.codemybrainsout.ratingdialog.RatingDialog
import com.galvalio.imagesearch.ui.DialogTemplate13
import com.galvalio.imagesearch.ui.home.HomeFragment
import com.galvalio.imagesearch.ui.search.AllInOneSearchFragment
import com.galvalio.imagesearch.ui.search.GoogleSearchFragment
import com.galvalio.imagesearch.ui.slideshow.SlideshowFragment
import com.google.android.material.navigation.NavigationView
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import kotlinx.coroutines.isActive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The main activity's own jobs (GAPS.md G 1, 2, 15-18), each run from the launcher start. */
@RunWith(RobolectricTestRunner::class)
class MainActivityJobsTest {

    @After
    fun restoreRemoteConfig() {
        // The remote config replacement is one instance for the JVM: make the defaults active again.
        remoteConfigFile("")
        // Cleared only after the empty file was fetched and activated, so the defaults are live
        // and later tests do not read this test's temporary path.
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY)
    }

    /** Writes [text] as the remote config file and fetches and activates it, as a new fetch would. */
    private fun remoteConfigFile(text: String) {
        // Each call makes a new temporary file, so a value from an earlier call cannot carry into
        // this one; deleteOnExit keeps the files until the JVM ends.
        val file = File.createTempFile("remoteconfig", ".properties").apply { writeText(text); deleteOnExit() }
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.path)
        // As with Firebase Remote Config, fetched values reach the app only after activate, so
        // both calls are needed before the app's next check.
        Firebase.remoteConfig.fetch()
        Firebase.remoteConfig.activate()
    }

    /**
     * The nav host tags each shown screen with its destination id as a string, for example
     * R.id.nav_gallery.toString(). A destination never opened gives null, while a missing nav host
     * fails the test at the !!.
     */
    private fun navFragment(activity: SearchMainActivity, destination: Int): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.findFragmentByTag(destination.toString())

    private fun searchPage(activity: SearchMainActivity): GoogleSearchFragment {
        // The page is created after launch, so the test waits until it exists and has a view; the
        // second lookup then returns that same page.
        AppTestSupport.waitFor("search page") { AppTestSupport.searchPage(activity)?.view != null }
        return AppTestSupport.searchPage(activity)!!
    }

    private fun selectDrawerItem(activity: SearchMainActivity, id: Int) {
        // Runs the drawer item's action as a tap would, then lets 1000 ms of frames pass so the
        // drawer's closing slide finishes.
        activity.requireViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
        frames(activity, 1000)
    }

    /** Robolectric draws no frames: the host's part, so that the drawer's slide runs. */
    private fun frames(activity: SearchMainActivity, ms: Long) {
        val root = activity.window.decorView
        val canvas = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
        // For 1000 ms this gives 1000 / 16 = 62 rounds, each idling 16 ms and drawing once, close
        // to 60 frames a second; a remainder below 16 ms is dropped.
        repeat((ms / 16).toInt()) {
            AppTestSupport.idle(16)
            root.draw(canvas)
        }
    }

    /** The toolbar's drawer button, at a top-level screen. */
    private fun openDrawer(activity: SearchMainActivity): DrawerLayout {
        // android.R.id.home is the toolbar's navigation button; at a top-level screen it opens the
        // drawer, which the return line asserts once the slide has run.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        frames(activity, 1000)
        return activity.findViewById<DrawerLayout>(R.id.drawer_layout)!!.also { assertTrue(it.isDrawerOpen(GravityCompat.START)) }
    }

    private fun pressBack(activity: SearchMainActivity) {
        activity.onBackPressed()
        frames(activity, 500)
    }

    /**
     * Reads Robolectric's record of the soft keyboard from the application's InputMethodManager,
     * not anything drawn on screen.
     */
    private fun keyboardShown() = shadowOf(AppTestSupport.app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).isSoftInputVisible

    @Test
    fun startOpensSearchScreenAndLoopClosesKeyboardOfHiddenScreen() {
        // The controller is kept so the activity can be paused, stopped and destroyed at the end.
        val controller = AppTestSupport.launch()
        val activity = controller.get().also { AppTestSupport.idle(500) }
        val gallery = navFragment(activity, R.id.nav_gallery)
        assertTrue(gallery is AllInOneSearchFragment && gallery.isVisible)
        assertEquals(activity.getString(R.string.menu_gallery), activity.supportActionBar!!.title)

        // Typing in the shown search box: the loop leaves the keyboard open.
        val box = searchPage(activity).viewBinding!!.searchLocationText
        box.requestFocus()
        // Also sets the activity's current focus in the shadow, so code that asks the activity for
        // its focused view finds the box.
        shadowOf(activity).setCurrentFocus(box)
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(box, 0)
        // 4500 ms is longer than the 2500 ms the hidden case below needs for a round, so the loop
        // has run while the screen was visible and left the keyboard alone.
        AppTestSupport.idle(4500)
        assertTrue(keyboardShown())

        // The search screen hidden behind home: the loop's next round closes the keyboard.
        selectDrawerItem(activity, R.id.nav_home)
        // The keyboard is shown again for the box that is now hidden, so only the loop can have
        // closed it within the 2500 ms.
        imm.showSoftInput(box, 0)
        AppTestSupport.idle(2500)
        assertFalse(keyboardShown())

        // Destroyed, the activity ends the loop with its scope.
        controller.pause().stop().destroy()
        // This isActive is the coroutine scope's flag: the activity is itself a CoroutineScope,
        // and after destroy it reports false, which also ends the loop running in it.
        assertFalse(activity.isActive)
    }

    @Test
    @Config(qualifiers = "de-rDE")
    fun euUserStartsOnlyAfterPersonalConsent() {
        val activity = AppTestSupport.launch().get()
        AppTestSupport.idle(500)
        // The de-rDE qualifier sets the region to Germany, so the consent dialog comes first,
        // before the action bar exists and while the ad container is still empty.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertNull(activity.supportActionBar)
        assertEquals(0, activity.requireViewById<ViewGroup>(R.id.adViewMain).childCount)
        // Back while the consent is pending: there is no drawer yet, the exit tip shows.
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast())

        // The positive button is personal consent: the start continues, the gallery screen appears
        // and an ad is placed in adViewMain.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppTestSupport.idle(500)
        assertTrue(navFragment(activity, R.id.nav_gallery)!!.isVisible)
        assertTrue(activity.requireViewById<ViewGroup>(R.id.adViewMain).childCount > 0)

        // The stored consent: the next start goes straight on.
        val next = AppTestSupport.launch().get()
        AppTestSupport.idle(500)
        // The second launch created no newer dialog, so the latest one is still the consent dialog
        // of the first launch.
        assertSame(dialog, ShadowDialog.getLatestDialog())
        assertTrue(navFragment(next, R.id.nav_gallery)!!.isVisible)
    }

    @Test
    @Config(qualifiers = "de-rDE")
    fun nonPersonalConsentSaysByeAndIsAskedAgain() {
        val activity = AppTestSupport.launch().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The negative button is the non-personal choice; it ends the activity with a toast
        // instead of going on.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppTestSupport.idle()
        assertEquals("Bye bye!", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)

        // Only personal consent counts: the next start asks again.
        AppTestSupport.launch()
        // A new dialog object that is showing proves the choice was not stored.
        assertTrue(ShadowDialog.getLatestDialog() !== dialog && ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun settingsSafeSearchSwitchSetsTheSearchUrl() {
        val activity = AppTestSupport.launchApp()
        // The settings item starts SearchSettingActivity, but Robolectric only records the intent,
        // so the test builds that activity from it.
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SearchSettingActivity::class.java.name, intent.component!!.className)
        val settings = Robolectric.buildActivity(SearchSettingActivity::class.java, intent).setup().get()
        AppTestSupport.idle()
        // Row 0 of the preference list is the safe search switch, as the asserted key shows.
        val list = (settings.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat).listView
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        val page = searchPage(activity)

        // Each call uses a new word, so the wait cannot be met by the URL of the previous search.
        fun searchUrl(word: String): String {
            page.viewBinding!!.searchLocationText.setText(word)
            page.viewBinding!!.searchImage.performClick()
            AppTestSupport.waitFor("search of $word") {
                page.currentPhotoListWeb?.let { shadowOf(it).lastLoadedUrl?.contains("q=$word") } == true
            }
            return shadowOf(page.currentPhotoListWeb!!).lastLoadedUrl
        }

        list.getChildAt(0).performClick()
        // Read with a default of true, a false can only come from a stored value, so the first
        // click wrote false; the second read uses a default of false for the same reason.
        assertFalse(prefs.getBoolean("safeSearch", true))
        // With safe search off the search URL lacks &safe=active; once it is back on, the next
        // search carries it.
        assertFalse(searchUrl("owl").contains("&safe=active"))
        list.getChildAt(0).performClick()
        assertTrue(prefs.getBoolean("safeSearch", false))
        assertTrue(searchUrl("panda").contains("&safe=active"))
    }

    @Test
    fun drawerOpensPrivacyRatingAndKeepsEachScreen() {
        val activity = AppTestSupport.launchApp()
        val drawer = openDrawer(activity)
        // Privacy opens the policy page in another app by an ACTION_VIEW intent and closes the
        // drawer.
        selectDrawerItem(activity, R.id.nav_privacy)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.sample-developer.example/privacy.html", intent.dataString)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))

        // Rating shows a RatingDialog; it is dismissed so it cannot cover the screens tested next.
        selectDrawerItem(activity, R.id.nav_rating)
        assertTrue(ShadowDialog.getLatestDialog() is RatingDialog && ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()

        // Screens are hidden and shown again, never rebuilt: the typed text stays.
        searchPage(activity).viewBinding!!.searchLocationText.setText("owl")
        val gallery = navFragment(activity, R.id.nav_gallery)!!
        selectDrawerItem(activity, R.id.nav_home)
        // Home is added beside the gallery while the gallery is hidden, and the toolbar takes the
        // header title.
        assertTrue(navFragment(activity, R.id.nav_home) is HomeFragment && gallery.isHidden)
        assertEquals(activity.getString(R.string.nav_header_title), activity.supportActionBar!!.title)
        selectDrawerItem(activity, R.id.nav_slideshow)
        assertTrue(navFragment(activity, R.id.nav_slideshow) is SlideshowFragment)
        assertTrue(navFragment(activity, R.id.nav_home)!!.isHidden)
        selectDrawerItem(activity, R.id.nav_gallery)
        // Coming back gives the very same fragment object, which is only hidden and shown, never
        // rebuilt.
        assertSame(gallery, navFragment(activity, R.id.nav_gallery))
        assertTrue(gallery.isVisible && navFragment(activity, R.id.nav_slideshow)!!.isHidden)
        assertEquals("owl", searchPage(activity).viewBinding!!.searchLocationText.text.toString())
    }

    @Test
    fun backClosesDrawerThenAsksReceiversThenExitsOnSecondPress() {
        val activity = AppTestSupport.launchApp()
        val drawer = openDrawer(activity)
        // With the drawer open, back only closes it and no exit tip is shown.
        pressBack(activity)
        frames(activity, 1000)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertNull(ShadowToast.getTextOfLatestToast())

        // A receiver that returns true takes the back key. The activity then shows no tip and does
        // not count the press, since the next free press only shows the tip.
        val receiver = object : GlobalLifeTimeModel.BackKeyReceiver {
            override fun onBackKey() = true
        }
        // The map is global and keyed by the receiver itself; the finally removes it so a failing
        // assert cannot leave it for later tests.
        GlobalLifeTimeModel.backKeyReceivers[receiver] = receiver
        try {
            pressBack(activity)
            assertNull(ShadowToast.getTextOfLatestToast())
        } finally {
            GlobalLifeTimeModel.backKeyReceivers.remove(receiver)
        }

        // The first free press shows the exit tip, and a second one within the time window
        // finishes the activity.
        pressBack(activity)
        assertEquals(activity.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        pressBack(activity)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backPressedAgainAfterThreeSecondsOnlyShowsTheTip() {
        val activity = AppTestSupport.launchApp()
        pressBack(activity)
        // The app times the presses with the wall clock, which Robolectric's looper does not move.
        Thread.sleep(3100)
        // 3100 ms is past the three-second window, so this press counts as a new first press: two
        // tips and no finish.
        pressBack(activity)
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun forceUpdateDialogOpensStoreAndFinishes() {
        val controller = AppTestSupport.launch()
        val activity = controller.get()
        AppTestSupport.idle(500)
        // With FORCE_UPDATE at 100000300 the dialog appears, while 100000299 in the next test
        // shows none, so the cut lies between these two values.
        remoteConfigFile("FORCE_UPDATE=100000300\n")
        // Pausing and resuming is what makes the activity check the newly activated value, as the
        // dialog then appears.
        controller.pause().resume()
        AppTestSupport.idle()
        // The dialog is a DialogTemplate13 fragment found by that tag; its title, text and image
        // must be the update ones.
        val dialog = activity.supportFragmentManager.findFragmentByTag("DialogTemplate13") as DialogTemplate13
        val view = dialog.requireView()
        assertEquals(activity.getString(R.string.update_title), view.requireViewById<TextView>(R.id.title).text)
        assertEquals(activity.getString(R.string.update_content), view.requireViewById<TextView>(R.id.content).text)
        assertEquals(R.mipmap.update_main, shadowOf(view.requireViewById<View>(R.id.imageView).background).createdFromResId)

        // The call-to-action button opens the app's Play Store page and finishes the activity, so
        // the old version does not go on running.
        view.requireViewById<View>(R.id.ctaBtn).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.galvalio.imagesearch", intent.dataString)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun noUpdateDialogAtTheLastAllowedVersionOrTheDefault() {
        val controller = AppTestSupport.launch()
        AppTestSupport.idle(500)
        // With the default config, before any file is read, no update dialog appears.
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("DialogTemplate13"))
        remoteConfigFile("FORCE_UPDATE=100000299\n")
        controller.pause().resume()
        AppTestSupport.idle()
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("DialogTemplate13"))
    }
}
