/*
 * Hosts the app's main screen: drawer navigation, toolbar, a bottom banner ad, a remote
 * force-update check, and the bridge between permission and consent callbacks and the rest of the
 * app. For EU users without personal consent, onCreate stops after the layout is inflated and
 * hands control to the GDPR library. onConsentInfoUpdate then runs laterInit on personal consent
 * or closes the activity otherwise. laterInit sets up navigation, ads and two coroutines in the
 * activity's MainScope, which onDestroy cancels. Several lateinit fields are set only in
 * laterInit, so callbacks that read them assume it has already run.
 */
package com.galvalio.imagesearch

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import androidx.navigation.navOptions
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.galvalio.imagesearch.databinding.ActivityMainBinding
import com.galvalio.imagesearch.ui.DialogTemplate13
import com.galvalio.imagesearch.ui.KeepStateNavigator
import com.galvalio.imagesearch.ui.SKNavigationView
import com.galvalio.imagesearch.ui.home.HomeViewModel
import com.galvalio.imagesearch.utils.FirebaseAnalyticsHelper
import com.galvalio.imagesearch.utils.GdprCheckUtils
import com.galvalio.imagesearch.utils.sharedpreferences.Preference
import com.codemybrainsout.ratingdialog.RatingDialog
import com.fastaccess.permission.base.PermissionHelper
import com.fastaccess.permission.base.callback.OnPermissionCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.michaelflisar.gdprdialog.GDPR
import com.michaelflisar.gdprdialog.GDPRConsent
import com.michaelflisar.gdprdialog.GDPRConsentState
import com.michaelflisar.gdprdialog.GDPRDefinitions
import com.michaelflisar.gdprdialog.GDPRLocation
import com.michaelflisar.gdprdialog.GDPRSetup
import com.michaelflisar.gdprdialog.helper.GDPRPreperationData
import com.orhanobut.logger.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Delegating CoroutineScope to MainScope() makes every launch here run on the main thread, and all
 * of them stop together when onDestroy calls cancel().
 */
class SearchMainActivity : AppCompatActivity(),
    OnPermissionCallback, CoroutineScope by MainScope(), GDPR.IGDPRCallback {

    /**
     * Set only at the end of laterInit's navigation setup. An up press before that would throw
     * UninitializedPropertyAccessException in onSupportNavigateUp.
     */
    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var viewBinding: ActivityMainBinding
    private lateinit var permissionHelper: PermissionHelper

    private lateinit var drawerLayout: DrawerLayout


    /**
     * Time of the last back press that showed the exit tip. It starts at 0, so the first press
     * always shows the tip.
     */
    private var exitTime = 0L

    private lateinit var homeViewModel: HomeViewModel
    private var handler = Handler(Looper.getMainLooper())

    /**
     * All three services are declared in one setup. With no-consent disallowed and selection
     * forced, the user must choose, and any result other than personal consent ends in finish().
     */
    val gdprSetup = GDPRSetup(
        GDPRDefinitions.ADMOB
        , GDPRDefinitions.FIREBASE_ANALYTICS
        , GDPRDefinitions.FIREBASE_CRASH
    )
        .withPrivacyPolicy("https://www.sample-developer.example/privacy.html")
        .withAllowNoConsent(false)
        .withForceSelection(true)
        .withCustomDialogTheme(R.style.AppTheme_GdprDialog)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewBinding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        // When showGDPRIfNecessary returns true, laterInit is not called here. It runs later from
        // onConsentInfoUpdate once personal consent arrives.
        if (GdprCheckUtils.isEUUser(this)) {
            if (showGDPRIfNecessary()) return
        }

        laterInit()
    }

    /**
     * Must run once per activity instance. It is reached either directly from onCreate or from the
     * consent callback.
     */
    private fun laterInit() {
        homeViewModel =
            ViewModelProviders.of(this).get(HomeViewModel::class.java)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        MobileAds.initialize(this@SearchMainActivity) {

        }
        MobileAds.setAppMuted(true)
        permissionHelper = PermissionHelper.getInstance(this)


        val fab: FloatingActionButton = findViewById(R.id.fab)
        fab.setOnClickListener { }
        this.drawerLayout = findViewById(R.id.drawer_layout)
        val navView: NavigationView = findViewById(R.id.nav_view)

        val navController = findNavController(R.id.nav_host_fragment)

        // The navigator is registered before setGraph, because inflating the graph looks up each
        // destination's navigator by name. The !! requires the layout to contain the nav host
        // fragment.
        navController.navigatorProvider.addNavigator(
            KeepStateNavigator(
                this,
                supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager,
                R.id.nav_host_fragment
            )
        )
        navController.setGraph(R.navigation.mobile_navigation)
        // These destinations count as top level, so the toolbar shows the drawer icon instead of
        // an up arrow on them.
        val appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.nav_home, R.id.nav_gallery, R.id.nav_slideshow, R.id.nav_privacy
            ), drawerLayout

        )

        this.appBarConfiguration = appBarConfiguration

        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)

        // Only these three destinations get titles from string resources. Any other destination
        // keeps whatever title the action bar setup gave it.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            when (destination.id) {
                R.id.nav_home -> {
                    toolbar.title = resources.getString(R.string.nav_header_title)
                }
                R.id.nav_gallery -> {
                    toolbar.title = resources.getString(R.string.menu_gallery)
                }
                R.id.nav_slideshow -> {
                    toolbar.title = resources.getString(R.string.menu_slideshow)
                }

            }

        }


        (navView as SKNavigationView).setNavigationItemSelectedListener {
            // Privacy and rating are handled in place without navigating. Every branch returns
            // true, so the item is always treated as selected.
            if (it.itemId == R.id.nav_privacy) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://www.sample-developer.example/privacy.html")
                startActivity(intent)
                drawerLayout.closeDrawer(Gravity.LEFT)
                return@setNavigationItemSelectedListener true
            } else if (it.itemId == R.id.nav_rating) {
                // With threshold 4 and session 1, the rating dialog is built with these settings
                // and shown on each click of the rating item.
                val ratingDialog = RatingDialog.Builder(this@SearchMainActivity)
                    .threshold(4F)
                    .session(1)
                    .onRatingBarFormSumbit {

                    }.build()
                ratingDialog.show()
                drawerLayout.closeDrawer(Gravity.LEFT)
                return@setNavigationItemSelectedListener true
            } else {
                // The menu item id is used as a destination id, so every other drawer item needs a
                // matching id in the navigation graph.
                navController.navigate(it.itemId)
                drawerLayout.closeDrawer(Gravity.LEFT)
                return@setNavigationItemSelectedListener true
            }
        }

        // A remote value replaces the ad unit id only if it contains "ca-app-pub". An empty or
        // unrelated value leaves the default unchanged.
        var adId = CloudConfig.getString("DOWNLOADING_COMPLETE_AD_ID")
        if (adId.contains("ca-app-pub")) {
            AD_ID_DOWNLOADING_COMPLETE = adId
        }

        adId = CloudConfig.getString("MAIN_BOTTOM_AD_ID")
        if (adId.contains("ca-app-pub")) {
            AD_ID_MAIN_BOTTOM = adId
        }


        val adRequest = AdRequest.Builder().build()

        // The banner is built in code and added to the adViewMain container, using whatever
        // AD_ID_MAIN_BOTTOM holds after the remote check above.
        val mAdView = AdView(this@SearchMainActivity)
        mAdView.adSize = AdSize.SMART_BANNER
        mAdView.adUnitId = AD_ID_MAIN_BOTTOM

        viewBinding.root.findViewById<RelativeLayout>(R.id.adViewMain).addView(mAdView)

        mAdView.visibility = View.VISIBLE


        mAdView.loadAd(adRequest)
        navOptions {
            anim {
                enter = R.anim.slide_in_right
                exit = R.anim.slide_out_left
                popEnter = R.anim.slide_in_left
                popExit = R.anim.slide_out_right
            }
        }
        // Runs on the main thread until onDestroy cancels the scope. It opens waterfallListFragment
        // once, then every 2000 ms reads memory info and closes the keyboard.
        launch {


            navController.navigate(R.id.waterfallListFragment)
            while (true) {
                MemInfo.getCurrentMemory()
                closeKeyBoard(this@SearchMainActivity)
                delay(2000)
            }
        }
        // Home and more-trends clicks open the search screen, which then searches a clicked item.
        launch {
            // Iterating the channel suspends until an item arrives, and ends when the channel
            // closes or the scope is cancelled. A search is queued only when p.second is a
            // SearchHistoryItem. offer does not suspend, so the pair is dropped if the channel
            // cannot take it right away.
            for (p in homeViewModel.switchChannel) {
                navController.navigate(R.id.waterfallListFragment)
                (p.second as? SearchHistoryItem)?.let { GlobalLifeTimeModel.searchingNameNow.offer(Pair(it.text, it.type)) }
            }
        }

        FirebaseAnalyticsHelper.logEvent("start_search_main")
    }


    /**
     * Returns true when the consent dialog flow has been started and start-up must wait. It
     * returns false when personal consent, automatic or given, already exists.
     */
    private fun showGDPRIfNecessary(): Boolean {
        val consentState = GDPR.getInstance().consentState
        return if (consentState.consent != GDPRConsent.PERSONAL_CONSENT
            && consentState.consent != GDPRConsent.AUTOMATIC_PERSONAL_CONSENT
        ) {
            // no personal consent yet => ask again
            GDPR.getInstance().resetConsent()
            GDPR.getInstance().checkIfNeedsToBeShown(this, gdprSetup)
            true
        } else {
            false
        }
    }

    private fun onConsentKnown(allowsPersonalAds: Boolean) {

    }

    /**
     * A second back press within 3000 ms of the tip closes the activity. For example, a tip at
     * 10000 followed by a press at 12500 gives 2500 < 3000, so the activity finishes. A press at
     * 13500 instead shows the tip again and resets exitTime.
     */
    private fun showExitDialog() {

        if (System.currentTimeMillis() - exitTime < 3000) {
            finish()
        } else {
            exitTime = System.currentTimeMillis()
            Toast.makeText(this, resources.getString(R.string.exit_tip), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onBackPressed() {
        // An open drawer takes the back press first (before laterInit there is none). Then each
        // receiver is asked in map order, and the first one returning true consumes it. Only when
        // none does is the exit tip shown.
        if(::drawerLayout.isInitialized && drawerLayout.isOpen){
            drawerLayout.close()
            return
        }
        GlobalLifeTimeModel.backKeyReceivers.forEach {
            if (it.value.onBackKey()) {
                return
            }
        }
        showExitDialog()
    }

    override fun onResume() {
        super.onResume()

        // Read through the Preference delegate only for the log line. Nothing else in this method
        // uses it.
        var safeSearch: Boolean by Preference(this, "safeSearch", false)
        var forceUpdate: Long = CloudConfig.getLong("FORCE_UPDATE")
        Logger.d("safe search val $safeSearch, check force update to version $forceUpdate")
        // Checked on every resume, so the update dialog reappears each time while the remote value
        // stays above the constant. For example, 100000300 shows the dialog and 100000299 does
        // not.
        if (forceUpdate > 100000299) {
            showForceUpdate()
        }

    }

    override fun onDestroy() {
        // Ends the start loop and the other coroutines of this activity's MainScope.
        cancel()
        super.onDestroy()
    }

    /**
     * The download button opens the store page and finishes this activity. Cancelling the dialog
     * does nothing further.
     */
    private fun showForceUpdate() {
        DialogTemplate13()
            .setTitle(resources.getString(R.string.update_title))
            .setDescription(resources.getString(R.string.update_content))
            .setImageBackgroundResource(R.mipmap.update_main)
            .setPositiveButton(resources.getString(R.string.download_app), DialogInterface.OnClickListener { dialogInterface, i ->

                val url = "https://play.google.com/store/apps/details?id=com.galvalio.imagesearch"
                var intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                startActivity(intent)
                dialogInterface.dismiss()
                finish()
            })
            .setOnCancelListener {
            }
            .showDialog(supportFragmentManager, DialogTemplate13::class.java.simpleName)
    }

    /**
     * 打开Google play市场
     * playstoreUrl: google play的跳转地址
     */
    internal fun openPlaystore(context: Context, playstoreUrl: String) {
        val uri = Uri.parse(playstoreUrl)
        try {
            // ActivityNotFoundException is thrown when no installed app handles the VIEW intent.
            // In that case only a toast is shown.
            context!!.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "Couldn't find PlayStore on this device", Toast.LENGTH_SHORT)
                .show()
        }
    }


    private fun requestWritePermission() {
        // The outcome arrives through the OnPermissionCallback methods below, not as a return
        // value.
        permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the request code to PermissionHelper so it can finish flows that went through
        // another screen.
        permissionHelper.onActivityForResult(requestCode)
    }


    override fun onNoPermissionNeeded() {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // PermissionHelper turns the raw result into calls to onPermissionGranted,
        // onPermissionDeclined and the related callbacks here.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        when (item.itemId) {

            // Starts SearchSettingActivity by explicit class. Any exception from startActivity is
            // caught and ignored, then the item still goes to super.
            R.id.action_settings -> {

                val intent =
                    Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.setClass(this@SearchMainActivity, SearchSettingActivity::class.java)
                try {
                    startActivity(intent)

                } catch (e: Exception) {
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        // On top-level destinations, navigateUp opens the drawer. Otherwise it pops the back
        // stack, and super is used only when navigation does nothing.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    override fun onPermissionGranted(permissionName: Array<String>) {

        // send may suspend if the channel cannot take the item yet, so it runs inside launch to
        // keep the callback non-blocking.
        launch {
            GlobalLifeTimeModel.permissionStatus.send(Pair(permissionName.toList(), GlobalLifeTimeModel.STATE.GRANTED))
        }
    }

    override fun onPermissionDeclined(permissionName: Array<String>) {
        launch {
            GlobalLifeTimeModel.permissionStatus.send(Pair(permissionName.toList(), GlobalLifeTimeModel.STATE.DECLINED))

        }
    }

    override fun onPermissionPreGranted(permissionsName: String) {

    }

    /**
     * Callback when shouldShowRequestPermissionRationale() return true.
     */
    override fun onPermissionNeedExplanation(permissionName: String) {
        // Called when the system suggests a rationale. The permission is asked for again through
        // the helper without showing an explanation first.
        permissionHelper.requestAfterExplanation(permissionName)
    }

    /**
     * Callback when don't ask again is clicked
     */
    override fun onPermissionReallyDeclined(permissionName: String) {
        // This path carries a single name, so it is wrapped in a one-item list to match the pair
        // shape the other callbacks send.
        launch {
            GlobalLifeTimeModel.permissionStatus.send(Pair(listOf(permissionName), GlobalLifeTimeModel.STATE.REALLY_DECLINED))
        }
    }

    override fun onConsentNeedsToBeRequested(data: GDPRPreperationData?) {
        if (data != null) {
            // The dialog is shown only when preparation data is present. A null value leaves the
            // activity waiting on its bare layout.
            GDPR.getInstance().showDialog(this, gdprSetup, GDPRLocation.IN_EAA_OR_UNKNOWN)
        }
    }

    /**
     * Continues the start-up once personal consent is given, otherwise closes the app.
     */
    override fun onConsentInfoUpdate(consentState: GDPRConsentState?, isNewState: Boolean) {

        // Only new states act: personal or automatic personal consent runs laterInit, and every
        // other consent shows a toast and finishes. A null consentState with isNewState true would
        // throw at the !!.
        if (isNewState) {
            when (consentState!!.consent) {

                GDPRConsent.PERSONAL_CONSENT,
                GDPRConsent.AUTOMATIC_PERSONAL_CONSENT -> {

                    laterInit()
                    return
                }
                else -> {
                }
            }

            Toast.makeText(this, "Bye bye!", Toast.LENGTH_LONG).show()
            finish()
        }
    }
}
