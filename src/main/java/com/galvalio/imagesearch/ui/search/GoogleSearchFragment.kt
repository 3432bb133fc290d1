/*
 * One search tab: the user types or picks a suggestion, doSearch sends the name on
 * searchNameChannel, and collectors turn search states into grid items, viewer pages and
 * downloads. Communication runs through channels: grid taps on clickChannel, download lists on
 * downloadChannel, ad requests on preLoadChannel and type changes on typeUpdateChannel. onCreate
 * sets up the model, the ads and the first preload request; onCreateView builds the grid;
 * onViewCreated adds the full-screen overlay and launches every collector in the view lifecycle
 * scope. onDestroyView undoes the view work and stops the search, while onDestroy ends the
 * fragment's own MainScope, which runs the permission jobs.
 */
package com.galvalio.imagesearch.ui.search

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.galvalio.imagesearch.AD_ID_DOWNLOADING_COMPLETE
import com.galvalio.imagesearch.AD_ID_INTERSITITIAL
import com.galvalio.imagesearch.AD_ID_REWARD_DOWNLOAD_SOURCE
import com.galvalio.imagesearch.GlobalLifeTimeModel
import com.galvalio.imagesearch.SearchHistory
import com.galvalio.imagesearch.databinding.FragmentGalleryBinding
import com.galvalio.imagesearch.databinding.GntSmallTemplateViewBinding
import com.galvalio.imagesearch.databinding.PhotoItemBinding
import com.galvalio.imagesearch.models.GooglePhoto
import com.galvalio.imagesearch.models.GoogleSearchModel
import com.galvalio.imagesearch.models.PhotoStates
import com.galvalio.imagesearch.ui.FilterPreferenceDialog
import com.fastaccess.permission.base.PermissionHelper
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.stfalcon.imageviewer.StfalconImageViewer
import java.io.File
import java.util.LinkedList
import java.util.Stack
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * One search page (a tab of AllInOneSearchFragment): search box with suggestions, the photo grid
 * filled by a search in the page's own WebView, the viewer and the download panel. The other files
 * of this package are its parts; this class holds their state and starts them.
 */
class GoogleSearchFragment : Fragment(), CoroutineScope by MainScope(), GlobalLifeTimeModel.BackKeyReceiver {

    /**
     * The engine this tab searches; doSearch sends it with the name to GlobalLifeTimeModel and the
     * grid uses it per item.
     */
    var searchType: GoogleSearchModel.SearchType = GoogleSearchModel.SearchType.GOOG
    var viewBinding: FragmentGalleryBinding? = null
    var adapter: PhotoAdapter? = null
    /**
     * Set in onCreate from a provider scoped to this fragment, so it lives across view recreation;
     * reading it before onCreate throws.
     */
    lateinit var googleSearchModel: GoogleSearchModel
    /**
     * Must be set before requestWriteAndInvoke, which calls request on it.
     */
    lateinit var permissionHelper: PermissionHelper
    /**
     * One watcher for the search box, removed and re-added around text that the code sets itself.
     */
    val watcher = SearchTextWatcher(this)

    /** (name, type): type 1 saves the name to the history. */
    val searchNameChannel = Channel<Pair<String, Int>>(Channel.CONFLATED)
    /**
     * CONFLATED channels keep only the newest value, so a quick run of offers collapses to the
     * last one.
     */
    val suggestionChannel = Channel<String>(Channel.CONFLATED)
    val typeUpdateChannel = Channel<Int>(Channel.CONFLATED)
    /**
     * UNLIMITED, so no download list is dropped and lists arrive in the order they were sent.
     */
    val downloadChannel = Channel<List<PhotoDownloadItem>>(Channel.UNLIMITED)
    /**
     * Each value asks runInitBlock for one more preloaded ad; requests sent before it runs merge
     * into one.
     */
    val preLoadChannel = Channel<Int>(Channel.CONFLATED)
    /**
     * UNLIMITED, so grid taps always get through and keep their order.
     */
    val clickChannel = Channel<Event>(Channel.UNLIMITED)
    val suggestionItemClick = Channel<String>(Channel.CONFLATED)

    var currentList: List<PhotoItem>? = null
    /** The search whose results are shown; doSearch skips it. */
    var lastSuccessSearchName = ""
    var searchSuggestionAdapter: SuggestionAdapter? = null
    /**
     * Ads loaded ahead of time, added in the order their loads finish.
     */
    val preloadAdQueue = LinkedList<PreloadAd>()
    /**
     * Emptied by clearNativeAdData together with the shown ad.
     */
    val abadonAdStack = Stack<PreloadAd>()
    var downloadSourceCount = 0
    var downloadNormalCount = 0
    val CONFIG_USE_NEW_WEB = true
    /**
     * The WebView of the current result list; destoryWeb detaches and destroys it, then sets this
     * to null.
     */
    var currentPhotoListWeb: WebView? = null
    /**
     * Full-screen host for the image viewer, added to the activity in onViewCreated and removed in
     * onDestroyView.
     */
    var mainOverlayView: ViewGroup? = null
    var imageViewer: StfalconImageViewer<PhotoItem>? = null
    private var rewardedAd: RewardedAd? = null
    private var interstitialAd: InterstitialAd? = null
    /**
     * The job waiting on a permission result; a newer request cancels it.
     */
    private var permissionJob: Job? = null

    /** Setting an ad shows it in the download panel; null clears the panel. */
    var nativeAd: UnifiedNativeAd? = null
        set(value) {
            field = value
            // The field is stored before this check, so without a view the ad is kept but not
            // drawn until it is set again.
            val container = viewBinding?.downloadADContainer ?: return
            container.removeAllViews()
            if (value == null) return
            // Inflating with attach true adds the template straight into the emptied container.
            val ad = GntSmallTemplateViewBinding.inflate(layoutInflater, container, true)
            ad.primary.text = value.headline
            ad.secondary.text = value.body
            ad.cta.text = value.callToAction
            value.videoController.videoLifecycleCallbacks = NativeAdVideoCallbacks()
            // Called after the texts are filled, with the ad's own texts in the template views.
            ad.nativeAdView.setNativeAd(value)
        }

    /**
     * A result plus the type of search that found it, which decides the grid's download buttons.
     */
    class PhotoItem(val googleItem: GooglePhoto) {
        var searchType: GoogleSearchModel.SearchType = GoogleSearchModel.SearchType.GOOG
    }

    /**
     * getDownloadItem sets either url or data, never both; id is the result's pid, which getUrl
     * uses to find the source link.
     */
    class PhotoDownloadItem(downloadUrl: String?, byteArray: ByteArray?, outputFile: String, val id: String, isSource: Boolean = false) {
        val url = downloadUrl
        val data = byteArray
        val outputName = outputFile
        val downloadSource = isSource
    }

    /**
     * Result of one ad preload: nativeAd on success or adError on failure, with the loader and the
     * uuid of that request.
     */
    class PreloadAd {
        var nativeAd: UnifiedNativeAd? = null
        var adError: LoadAdError? = null
        var adLoader: AdLoader? = null
        var uuid = ""
    }

    /**
     * A grid action together with the photo it concerns; Click also carries the adapter position.
     */
    sealed class Event(val photo: GooglePhoto) {
        class Click(val position: Int, photo: GooglePhoto) : Event(photo)
        class Download(photo: GooglePhoto) : Event(photo)
        class DownloadSource(photo: GooglePhoto) : Event(photo)
    }

    class PhotoHolder(val binding: PhotoItemBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Grid adapter; it also keeps the selection, whose check boxes show only in select mode.
     */
    inner class PhotoAdapter : RecyclerView.Adapter<PhotoHolder>() {
        val photosList = arrayListOf<PhotoItem>()
        var isSelectMode = false
            private set
        private val selectMap = LinkedHashSet<PhotoItem>()
        /**
         * Tied to the view lifecycle scope, so image loads stop when the view is destroyed.
         */
        private val loader = PhotoItemImageLoader(this@GoogleSearchFragment, viewLifecycleOwner.lifecycleScope)

        /**
         * Replaces the whole list; notifyDataSetChanged rebinds every holder.
         */
        fun setPhotoList(list: List<PhotoItem>) {
            photosList.clear()
            photosList.addAll(list)
            notifyDataSetChanged()
        }

        fun addPhotoList(list: List<PhotoItem>) {
            photosList.addAll(list)
            // Example: 20 items plus 10 new gives size 30, so the insert starts at 20 with a count
            // of 10.
            notifyItemRangeInserted(photosList.size - list.size, list.size)
        }

        fun toggleSelectMode() {
            // Only flips the flag; holders show or hide their check boxes when they are next
            // bound.
            isSelectMode = !isSelectMode
        }

        /**
         * A LinkedHashSet, so the items come back in the order their boxes were checked.
         */
        fun getSelectMap(): Collection<PhotoItem> = selectMap

        fun clearSelection() = selectMap.clear()

        override fun getItemCount() = photosList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            PhotoHolder(PhotoItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: PhotoHolder, position: Int) {
            val item = photosList[position]
            val photo = item.googleItem
            val b = holder.binding
            (b.photoImage.layoutParams as? ConstraintLayout.LayoutParams)?.let {
                // Example: tw 300 and th 200 give the ratio 300:200; a zero or missing size falls
                // back to a square cell.
                it.dimensionRatio = if (photo.tw > 0 && photo.th > 0) "${photo.tw}:${photo.th}" else "1:1"
                b.photoImage.layoutParams = it
            }
            // Cleared first so a recycled holder does not show the previous item's image while the
            // new one loads.
            b.photoImage.setImageDrawable(null)
            loader.loadImage(b.photoImage, item)
            val isGoog = item.searchType == GoogleSearchModel.SearchType.GOOG
            b.photoAria.visibility = if (photo.containGif) View.VISIBLE else View.GONE
            // The original-size button shows for GOOG results or when the original width is known;
            // its label is blank without a size.
            b.photoDownloadOriginalMain.visibility = if (isGoog || photo.ow > 0) View.VISIBLE else View.GONE
            b.photoDownloadOriginal.text = if (photo.ow > 0) "${photo.ow}X${photo.oh}" else ""
            b.photoDownloadO.visibility = if (isGoog) View.VISIBLE else View.GONE
            b.photoSelect.visibility = if (isSelectMode) View.VISIBLE else View.GONE
            b.photoSelectBg.visibility = b.photoSelect.visibility
            // The old listener is removed before setting isChecked, or restoring a recycled
            // holder's state would add or remove the previous item in selectMap.
            b.photoSelect.setOnCheckedChangeListener(null)
            b.photoSelect.isChecked = selectMap.contains(item)
            b.photoSelect.setOnCheckedChangeListener { _, checked -> if (checked) selectMap.add(item) else selectMap.remove(item) }
            b.root.setOnClickListener {
                // bindingAdapterPosition is read at tap time, so it reflects moves since binding.
                if (isSelectMode) b.photoSelect.toggle() else clickChannel.offer(Event.Click(holder.bindingAdapterPosition, photo))
            }
            b.photoDownload.setOnClickListener { clickChannel.offer(Event.Download(photo)) }
            b.photoDownloadO.setOnClickListener { clickChannel.offer(Event.DownloadSource(photo)) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so each tab has its own model.
        googleSearchModel = ViewModelProvider(this).get(GoogleSearchModel::class.java)
        interstitialAd = newInterstitialAd()
        loadRewardAd()
        // Queues the first ad preload; runInitBlock takes it once it starts collecting.
        preLoadChannel.offer(0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = FragmentGalleryBinding.inflate(inflater, container, false)
        // Two columns with cells of varied height, matching the ratio set on each photo.
        viewBinding!!.photoList.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // A new adapter per view, since its loader is tied to the view lifecycle.
        adapter = PhotoAdapter()
        viewBinding!!.photoList.adapter = adapter
        return viewBinding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The viewer covers the whole activity, above the tab pager.
        mainOverlayView = FrameLayout(requireContext()).apply { visibility = View.GONE }
        // Added to the activity's content root, so onDestroyView has to remove it again.
        requireActivity().findViewById<ViewGroup>(android.R.id.content)
            .addView(mainOverlayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Registered until onDestroyView so back presses reach onBackKey.
        GlobalLifeTimeModel.backKeyReceivers[this] = this
        // Every collector runs in this scope and stops when the view is destroyed; the fragment's
        // MainScope is separate and ends in onDestroy.
        val scope = viewLifecycleOwner.lifecycleScope
        scope.launch { RunInitSearchCollector(this@GoogleSearchFragment)() }
        scope.launch { initStartedUi() }
        scope.launch { observeTypeUpdates() }
        scope.launch { runInitSuggestions() }
        scope.launch { runInitSuggestionLoop() }
        scope.launch { runInitSearchText() }
        scope.launch { runInitSearchNameSet() }
        scope.launch { runInitCoroutine() }
        scope.launch { PhotoStateObserver(this@GoogleSearchFragment).observe() }
        scope.launch { monitorDownload(scope) }
        scope.launch { OnCreateViewStartedBlock(this@GoogleSearchFragment)() }
    }

    /** Preloads one native ad for the download panel per value sent to preLoadChannel. */
    suspend fun runInitBlock() {
        // Runs until preLoadChannel is closed; each preload suspends until its ad loads or fails,
        // so preloads happen one after another.
        for (i in preLoadChannel) {
            preloadAdQueue.add(preloadAd())
        }
    }

    private suspend fun preloadAd(): PreloadAd = suspendCoroutine { cont ->
        val uuid = UUID.randomUUID().toString()
        // Ref.ObjectRef lets the listeners reach a loader that is built only after them.
        val adLoader = Ref.ObjectRef<AdLoader?>()
        adLoader.element = AdLoader.Builder(requireContext(), AD_ID_DOWNLOADING_COMPLETE)
            .forUnifiedNativeAd(PreloadAdLoadedListener(uuid, cont, adLoader))
            .withAdListener(PreloadAdListener(uuid, cont, adLoader))
            .build()
        adLoader.element?.loadAd(AdRequest.Builder().build())
    }

    fun initTextSearch() {
        val binding = viewBinding!!
        val text = binding.searchLocationText
        // Removed before adding, so calling initTextSearch again does not register the watcher
        // twice.
        text.removeTextChangedListener(watcher)
        text.addTextChangedListener(watcher)
        // Returns true only for the search action, consuming it; other actions keep their default
        // handling.
        text.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) doSearch() }
        }
        // A tap on an empty box shows the whole history.
        text.setOnClickListener { if (text.text.isEmpty()) showEmptyTextSuggestion() }
        binding.searchImage.setOnClickListener { doSearch() }
        binding.searchLocationIcon2.setOnClickListener { text.setText("") }
        binding.searchFilter.setOnClickListener {
            // The dialog reports type changes on this tab's typeUpdateChannel.
            FilterPreferenceDialog().also { it.typeUpdateChannel = typeUpdateChannel }
                .show(childFragmentManager, FilterPreferenceDialog::class.java.simpleName)
        }
        binding.loadingProgressCancel.setOnClickListener { stopSearch() }
        binding.loadingStop.setOnClickListener { stopSearch() }
        binding.photoDownloadingMainCancel.setOnClickListener { binding.photoDownloadingMain.visibility = View.GONE }
    }

    private fun stopSearch() {
        // The state is set to ERROR by hand, so observers leave the loading UI the same way as
        // after a failure.
        googleSearchModel.cancelGoogleImageSearch()
        googleSearchModel.searchState.value = PhotoStates.ERROR
    }

    /**
     * Searches the text of the search box, unless it is empty or already shown. saveHistory false
     * keeps it out of the history. The other tabs get the text too.
     */
    fun doSearch(saveHistory: Boolean = true) {
        // Returns without searching when the view is gone.
        val name = viewBinding?.searchLocationText?.text?.toString()?.trim() ?: return
        // Example: searching "cat" again while "cat" is shown does nothing; " cat " trims to the
        // same name.
        if (name.isEmpty() || name == lastSuccessSearchName) return
        hideKb()
        viewBinding!!.searchLocationText.dismissDropDown()
        // Other tabs get the name with this tab's type.
        GlobalLifeTimeModel.searchingNameSet.offer(name to searchType)
        // 1 asks the collector to save the name to the history; 0 does not.
        searchNameChannel.offer(name to if (saveHistory) 1 else 0)
    }

    /** Searches each suggestion clicked in the drop-down. */
    suspend fun collectSuggestions() {
        for (name in suggestionItemClick) {
            val text = viewBinding!!.searchLocationText
            // The watcher is detached while the text is set, so setting it from code does not
            // reach the watcher.
            text.removeTextChangedListener(watcher)
            text.setText(name)
            // Puts the cursor after the last character.
            text.setSelection(name.length)
            text.addTextChangedListener(watcher)
            doSearch()
        }
    }

    /** The drop-down lists the whole history while the box is empty. */
    fun showEmptyTextSuggestion() {
        val text = viewBinding?.searchLocationText ?: return
        val suggestions = SuggestionAdapter(
            suggestionItemClick, requireContext(), android.R.layout.simple_dropdown_item_1line,
            SearchHistory.getHistory().map { it.text }
        )
        // The box's filter counts the ArrayAdapter's own items, as the watcher's cached path fills them.
        suggestions.addAll(suggestions.list)
        searchSuggestionAdapter = suggestions
        text.setAdapter(suggestions)
        // The drop-down opens only with items and an attached box.
        if (suggestions.count > 0 && text.isAttachedToWindow) text.showDropDown()
    }

    fun hideKb() {
        val text = viewBinding?.searchLocationText ?: return
        (text.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(text.windowToken, 0)
    }

    /** The download of a photo's URL, else of its inline bytes; null when it has neither. */
    fun getDownloadItem(photo: GooglePhoto): PhotoDownloadItem? {
        // Example: an empty smallUrl with a largeUrl set uses largeUrl; both empty falls through
        // to the bytes.
        val url = photo.smallUrl.takeIf { !it.isNullOrEmpty() } ?: photo.largeUrl
        val bytes = photo.thumbImageByteArray
        return when {
            // URL downloads are always named .jpg; byte downloads take their extension from the
            // image type.
            !url.isNullOrEmpty() -> PhotoDownloadItem(url, null, "${fileBase(photo)}.jpg", photo.pid ?: "")
            bytes?.isNotEmpty() == true ->
                PhotoDownloadItem(null, bytes, "${fileBase(photo)}.${extensionOf(photo.imageArrayType)}", photo.pid ?: "")
            else -> null
        }
    }

    /** The source link of a result, read from the search page. */
    suspend fun getUrl(item: PhotoDownloadItem): String? = googleSearchModel.fetchSourceUrl(item.id)

    /**
     * mkdirs creates the folder when needed; its result is not checked, so the path comes back
     * either way.
     */
    fun getImageSaveFolder(name: String): String =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name).apply { mkdirs() }.absolutePath

    /** Adds a saved image to the MediaStore, where the downloaded gallery lists it. */
    fun insertFileToDb(file: File) {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DATA, file.absolutePath)
            put(MediaStore.Images.Media.TITLE, file.nameWithoutExtension)
            // An extension with no known type falls back to image/jpeg.
            put(MediaStore.Images.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "image/jpeg")
            put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
        }
        // runCatching drops any insert failure; the media scan below runs either way.
        runCatching { requireContext().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) }
        MediaScannerConnection.scanFile(requireContext(), arrayOf(file.absolutePath), null, ScanLogListener)
    }

    /**
     * The block's result is thrown away; only the call matters.
     */
    fun requestStoragePermission(block: () -> Any) = requestWriteAndInvoke { block() }

    /** Asks for the storage permission; block runs once it is granted. A newer request replaces a waiting one. */
    fun requestWriteAndInvoke(block: () -> Unit) {
        // Cancelling the old job drops its block, so only the newest request's block can run.
        permissionJob?.cancel()
        permissionJob = launch {
            // cancel() after the block ends the job, so the block runs at most once per request.
            RequestWriteAndInvokeBlock(this@GoogleSearchFragment) { block(); cancel() }.run { invoke() }
        }
        // The waiting job is created before the request is sent.
        permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    fun destoryWeb() {
        currentPhotoListWeb?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        currentPhotoListWeb = null
    }

    fun clearNativeAdData() {
        abadonAdStack.clear()
        nativeAd = null
    }

    /** Shows the reward ad: 0 once it opens, 1 when none is ready or it fails to show. */
    suspend fun showReward(): Int = suspendCoroutine { cont ->
        val ad = rewardedAd
        // Without a loaded ad a new one starts loading for next time and 1 comes back at once.
        if (ad != null && ad.isLoaded) {
            ad.show(requireActivity(), RewardAdCallback(cont, this))
        } else {
            loadRewardAd()
            cont.resume(1)
        }
    }

    fun loadRewardAd() {
        val context = context ?: return
        // Each call replaces the previous ad object with a new load.
        rewardedAd = RewardedAd(context, AD_ID_REWARD_DOWNLOAD_SOURCE).apply {
            loadAd(AdRequest.Builder().build(), RewardAdLoadCallback())
        }
    }

    fun showInterstitialAd() {
        // A fresh interstitial is loaded after every call, shown or not, so one can be ready next
        // time.
        interstitialAd?.takeIf { it.isLoaded }?.show()
        interstitialAd = newInterstitialAd()
    }

    private fun newInterstitialAd() = InterstitialAd(requireContext()).apply {
        adUnitId = AD_ID_INTERSITITIAL
        loadAd(AdRequest.Builder().build())
    }

    /** Back closes the viewer when it is open. */
    override fun onBackKey(): Boolean {
        // false lets the back key go on to other handlers when the viewer is closed.
        if (mainOverlayView?.visibility != View.VISIBLE) return false
        imageViewer?.dismiss()
        mainOverlayView?.visibility = View.GONE
        return true
    }

    override fun onDestroyView() {
        GlobalLifeTimeModel.backKeyReceivers.remove(this)
        (mainOverlayView?.parent as? ViewGroup)?.removeView(mainOverlayView)
        mainOverlayView = null
        // Stops any running search, since its results have no view to go to.
        googleSearchModel.cancelGoogleImageSearch()
        destoryWeb()
        // Dropping binding and adapter stops the fragment from holding views after they are gone.
        viewBinding = null
        adapter = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Ends MainScope jobs such as the permission job; the view lifecycle jobs ended in
        // onDestroyView.
        cancel()
        super.onDestroy()
    }
}
