/*
 * Lists the device's images whose file path contains an "/imagesearch/" folder,
 * case-insensitively, and shows them in a two-column staggered grid. Tapping a grid item opens a
 * full-screen viewer with share, edit and delete buttons. listImages checks the write-storage
 * permission and either queries MediaStore at once or asks for the permission and queries when
 * GlobalLifeTimeModel reports it granted; the query runs on the IO dispatcher and hands its
 * results to PhotoViewAdapter. Grid taps travel as Event values through clickChannel to a loop
 * started in onCreate, which builds the viewer from a snapshot of the adapter's list.
 * currentViewImageIndex and currentViewPhotoItem track the image on screen, and the overlay
 * buttons act on them.
 */
package com.galvalio.imagesearch.ui.slideshow

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.galvalio.imagesearch.GlobalLifeTimeModel
import com.galvalio.imagesearch.R
import com.galvalio.imagesearch.databinding.FragmentSlideshowBinding
import com.galvalio.imagesearch.databinding.MediaViewOptionLayoutBinding
import com.galvalio.imagesearch.utils.FirebaseAnalyticsHelper
import com.galvalio.imagesearch.utils.px
import com.galvalio.imagesearch.utils.yes
import com.galvalio.imagesearcmime.utils.isGifFile
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.fastaccess.permission.base.PermissionHelper
import com.stfalcon.imageviewer.StfalconImageViewer

import java.util.LinkedList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SlideshowFragment : Fragment(), CoroutineScope by MainScope() {
    /**
     * Conflated, so an unread tap is replaced by a newer one and offer from the view holders never
     * suspends; the adapter and every holder it creates share this same channel.
     */
    var clickChannel = Channel<Event>(Channel.CONFLATED)

    /**
     * Position of the image shown in the viewer; -1 means no viewer position has been reported
     * yet.
     */
    var currentViewImageIndex = -1
    private var viewer: StfalconImageViewer<PhotoItem>? = null
    /**
     * Inflated once in onCreateView and reattached to each new viewer, so it holds the share, edit
     * and delete buttons for whichever image is open.
     */
    var overlayView: View? = null
    /**
     * The item the overlay buttons act on; it is kept in step with currentViewImageIndex by the
     * viewer's change listener and by delete.
     */
    var currentViewPhotoItem: PhotoItem? = null
    private var adapter: PhotoViewAdapter? = null
    // The subscription waiting for the storage permission's answer; one at a time.
    private var permissionJob: Job? = null

    private lateinit var slideshowViewModel: SlideshowViewModel

    private lateinit var permissionHelper: PermissionHelper


    private var viewBinding : FragmentSlideshowBinding? =null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Consumes grid taps for as long as the lifecycle scope lives; only Click events open the
        // viewer, and every other Event type falls to the empty branch.
        lifecycleScope.launchWhenCreated {
            for (event in clickChannel) {
                when(event){
                    is Event.Click -> {
                        // The overlay view may still be attached to the previous viewer's layout,
                        // and a view can have only one parent, so it is detached before being
                        // handed to the new viewer.
                        overlayView?.let { view ->
(view.parent as? ViewGroup)?.removeView(overlayView)
                        }

                        // An empty ignore list gives a full copy of the adapter's photos, so later
                        // changes to the grid do not alter the viewer's list until updateImages is
                        // called.
                        val photos = adapter?.getPhotoList(arrayListOf())
                        currentViewImageIndex = -1
                        viewer = StfalconImageViewer.Builder<PhotoItem>(
                            context, photos
                        ) { view, image -> if (image.path.isNotEmpty().yes) Glide.with(requireContext()).load(image.path).into(view)
                          }
                            .withContainerPaddingPixels(0,0,0,60.px)
                            .withEmbeddedMode(false)
                            .withOverlayView(overlayView)
                            .withAutoOverlay(false)
                            .withOverlayStatus(true)
                            .withImageChangeListener { position ->
                            currentViewImageIndex = position
                            // The bounds check leaves currentViewPhotoItem null rather than
                            // throwing if the viewer reports a position outside the snapshot.
                            photos?.let {
                                currentViewPhotoItem = if( position >= 0 && position < it.size ) {
                                    it[position]
                                } else {
                                    null
                                }
                            }
                            // Keeps the grid underneath scrolled to the image being viewed, so
                            // closing the viewer lands near it.
                            viewBinding!!.photoList.scrollToPosition(currentViewImageIndex)
                        }
                            .withStartPosition(event.position)
                            .show()
                        // The change listener is not relied on for the starting image, so the
                        // tapped item and its position are recorded here directly.
                        photos?.run {
                            currentViewPhotoItem = photos.get(event.position)
                            currentViewImageIndex = event.position
                        }
                        Unit
                    }
                    else -> {}
                }
                Unit
            }
        }
        // Runs the first listing once the fragment is resumed, after onCreateView has set
        // permissionHelper and the adapter that listImages depends on.
        lifecycleScope.launchWhenResumed {
            listImages()
        }


        FirebaseAnalyticsHelper.logEvent("imageview_main")
    }
    override fun onHiddenChanged(hidden: Boolean) {

        // Showing a hidden fragment again refreshes the grid and logs the view, because no resume
        // happens in that case.
        if(!hidden) {
            listImages()
            FirebaseAnalyticsHelper.logEvent("imageview_main")
        }

        super.onHiddenChanged(hidden)

    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        slideshowViewModel =
            ViewModelProviders.of(this).get(SlideshowViewModel::class.java)

        viewBinding=FragmentSlideshowBinding.inflate(inflater, container, false)
        val root: View = viewBinding!!.root

        // Two vertical columns; each cell's height then follows the aspect ratio that the view
        // holder sets once its bitmap loads.
        viewBinding!!.photoList.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        adapter = PhotoViewAdapter()
        // Must be set before the grid creates any view holders, because each holder copies this
        // reference when it is created.
        adapter?.clickChannel = clickChannel
        viewBinding!!.photoList.adapter = adapter

        permissionHelper = PermissionHelper.getInstance(requireActivity())

        overlayView = run {
            val binding   =  MediaViewOptionLayoutBinding.inflate(inflater, container, false)
            binding.share.setOnClickListener {
                currentViewPhotoItem?.run {
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        // An empty mime type, which the listing stores when the column gives null,
                        // falls back to the generic image type.
                        if(mimeType.isEmpty()){
                            type = "image/*"
                        }else{
                            type = mimeType
                        }

                        putExtra(Intent.EXTRA_STREAM, mediaUri)
                        // Grants the receiving app read access to the content URI for the shared
                        // stream.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        this.addCategory(Intent.CATEGORY_DEFAULT);

                    }
                    // A failure to start the chooser is caught and ignored, leaving the viewer as
                    // it was.
                    try {

                        startActivity(Intent.createChooser(shareIntent, "Share using"))
                    } catch (error: Exception) {
                    }

                }
                Unit
            }
            binding.edit.setOnClickListener {
                currentViewPhotoItem?.run {
                    val editIntent = Intent(Intent.ACTION_EDIT).apply {
                        if(mimeType.isEmpty()){
                            setDataAndType(mediaUri, "image/*")
                        }else{
                            setDataAndType(mediaUri, mimeType)
                        }
                        // Passes the same content URI as the output target, together with write
                        // permission, so an editor can save over the original.
                        putExtra(MediaStore.EXTRA_OUTPUT, mediaUri)
                        addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        this.addCategory(Intent.CATEGORY_DEFAULT);
                    }
                    try {

                        startActivity(Intent.createChooser(editIntent, "Editing using"))
                    } catch (error: Exception) {
                    }

                }
                Unit
            }
            binding.delete.setOnClickListener {
                currentViewPhotoItem?.run {

                    // Removes the MediaStore row whose file path equals this item's path; the
                    // viewer is updated only when exactly one row was removed.
                    val deleted = requireContext().contentResolver.delete(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media.DATA + " = ?",
                        arrayOf(path))

                    if (deleted == 1) {

                        // The deleted item is left out by its content URI. The index is kept, so
                        // the next image moves into the slot: with five photos and index 2
                        // deleted, the new list has four and index 2 now holds what was the
                        // fourth. Deleting the last one at index 4 leaves four items, so
                        // currentViewPhotoItem becomes null and no position is set.
                        val photos = adapter?.getPhotoList(arrayListOf(mediaUri.toString()))
                        photos?.let { list ->
                            currentViewPhotoItem = if(currentViewImageIndex >= 0 && currentViewImageIndex < list.size) {
                                list[currentViewImageIndex]
                            } else {
                                null
                            }
                        }

                        viewer?.updateImages(photos)
                        if(currentViewImageIndex >= 0 && currentViewImageIndex < (photos?.size ?: 0)) {
                            viewer?.setCurrentPosition(
                                currentViewImageIndex
                            )
                        }
                        // Reloads the grid from MediaStore so it matches the viewer's reduced
                        // list.
                        listImages()

                    }

                }
                Unit
            }
             binding.root
        }



        viewBinding!!.photoListRefresh.setOnRefreshListener {
            listImages()

            // The spinner is cleared straight away; the reload carries on in the background and
            // updates the adapter when it finishes.
            viewBinding!!.photoListRefresh.isRefreshing = false
        }

        return root
    }
    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // Cancels the fragment's MainScope, stopping any pending listing and the permission
        // subscription; the lifecycleScope loops end with the lifecycle on their own.
        cancel()
        super.onDestroy()
    }

    private fun listImages() {

        // With the permission already held the query runs at once; otherwise it runs each time a
        // later GRANTED result arrives.
        if (permissionHelper.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            listProviderImages()


        } else {
            launch {
                requestWriteAndInvoke() {
                    listProviderImages()
                }
            }

        }
    }
    /**
     * Queries on the IO dispatcher and switches back to the main scope to replace the adapter's
     * whole list.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun listProviderImages() {
        launch {
            val photos = withContext(Dispatchers.IO) {

                val photoItems = arrayListOf<PhotoItem>()
                val queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

                // Sorting by DATE_TAKEN descending puts the newest photos first in the grid.
                val projectiondef = arrayOf(
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.DATE_TAKEN,
                    MediaStore.Images.ImageColumns.TITLE,
                    MediaStore.Images.ImageColumns.SIZE,
                    MediaStore.Images.Media.MIME_TYPE
                )
                val cursor = requireContext().contentResolver.query(
                    queryUri,
                    projectiondef,
                    null,
                    null,
                    MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC"
                )

                // use closes the cursor even if reading a row throws.
                cursor?.use { cursor ->

                    val mediaType = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)
                    val columnPath =
                        cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)

                    val columnID = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)


                    while (cursor.moveToNext()) {


                        // Builds each item's content URI by appending the row's _ID to the
                        // external images URI; share, edit and delete use this URI, while Glide
                        // loads from the file path.
                        val contentUri =  Uri.withAppendedPath(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            cursor.getString(columnID)
                        )

                        val path = cursor.getString(columnPath)

                        // Lowercasing only the path makes the folder match case-insensitive:
                        // ".../Pictures/ImageSearch/a.jpg" becomes
                        // ".../pictures/imagesearch/a.jpg" and is kept, while ".../DCIM/b.jpg" is
                        // skipped.
                        if (!path.lowercase().contains("/imagesearch/".lowercase())) {
                            continue
                        }
                        val photo = PhotoItem(
                            path = path,
                            mediaUri = contentUri,
                            mimeType = cursor.getString(mediaType) ?: ""
                        )
                        photoItems.add(photo)

                    }


                }
                photoItems

            }

            adapter?.setPhotoList(photos)
            adapter?.notifyDataSetChanged()
        }

    }

    /**
     * One image row: its file path, its MediaStore content URI and its mime type, which is empty
     * when unknown.
     */
    class PhotoItem(
        val path: String,
        var mediaUri: Uri,
        var mimeType: String = ""
    )

    class PhotoItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

        private var _selectChannel : Channel<Pair<Boolean, PhotoItem>>? = null

        fun setSelectChannel(select: Channel<Pair<Boolean, PhotoItem>>?) {
            _selectChannel = select
        }

        /**
         * Holders are recycled, so every view this method may change is first reset to a known
         * state: hidden download, select and gif widgets, and a square image.
         */
        fun bindView(photo: PhotoItem, position: Int) {
            val path = photo.path

            itemView.findViewById<ImageView>(R.id.photoDownload).visibility = View.GONE
            val checkBox = itemView.findViewById<CheckBox>(R.id.photoSelect)
            checkBox.visibility = View.GONE
            itemView.findViewById<View>(R.id.photoSelectBg).visibility = View.GONE

            val targetImageView = itemView.findViewById<ImageView>(R.id.photoImage)
            val imageLayoutParams = targetImageView.layoutParams as ConstraintLayout.LayoutParams
            // A square placeholder ratio stops a recycled holder keeping the previous bitmap's
            // shape while the new one loads.
            imageLayoutParams.dimensionRatio = "1:1"
            targetImageView.layoutParams = imageLayoutParams

            if (path.isNotEmpty()) {

                Glide
                    .with(itemView.context)
                    .asBitmap()
                    .load(path)
                    .into(object :
                        CustomTarget<Bitmap>() {
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            try {
                                // Sizes the cell to the bitmap: a 1920 by 1080 image gives a ratio
                                // of about 1.78, so dimensionRatio becomes "1.7777778:1" and the
                                // label reads "1920X1080".
                                val ratio =
                                    resource.width.toFloat() / resource.height.toFloat()
                                val imageLayoutParams = itemView.findViewById<ImageView>(R.id.photoImage).layoutParams as ConstraintLayout.LayoutParams
                                imageLayoutParams.dimensionRatio = "${ratio}:1"
                                itemView.findViewById<ImageView>(R.id.photoImage).layoutParams = imageLayoutParams

                                val dim = "${resource.width.toString()}X${resource.height}"
                                itemView.findViewById<ConstraintLayout>(R.id.photoDownloadOriginalMain).visibility = View.VISIBLE
                                itemView.findViewById<ImageView>(R.id.photoDownloadO).visibility = View.GONE
                                itemView.findViewById<TextView>(R.id.photoDownloadOriginal).text = dim

                            } catch (e: Error) {

                            }
                            itemView.findViewById<ImageView>(R.id.photoImage).setImageBitmap(resource)
                        }

                    })
            }
            itemView.findViewById<ImageView>(R.id.photoDownload).setOnClickListener {
                // position and path are the values captured at bind time; the fragment's loop
                // opens the viewer only for Click.
                clickChannel?.offer(Event.Download(position, path))

                Unit
            }


            itemView.setOnClickListener {
                clickChannel?.offer(Event.Click(position, path))
                Unit
            }

            // Hides the size label and the gif tag, which are shown again only when the bitmap
            // arrives or the file is a gif.
            itemView.findViewById<ConstraintLayout>(R.id.photoDownloadOriginalMain).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.photoAria).visibility = View.GONE

            if (isGifFile(photo.path)) {
                //gif
                itemView.findViewById<TextView>(R.id.photoAria).visibility = View.VISIBLE

            }


        }
    }

    /**
     * Holds the event channel that a holder's click listeners send to; null means clicks are
     * dropped.
     */
    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var clickChannel : Channel<Event>? = null
    }
    class PhotoViewAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        CoroutineScope by MainScope() {


        var clickChannel: Channel<Event>? = null
        var selectChannel: Channel<Pair<Boolean, PhotoItem>>? = null
        var isSelectMode: Boolean = false
            private set
        private var listOfPhotos: ArrayList<PhotoItem> = arrayListOf()
        val selectMap = LinkedList<PhotoItem>()

        //Returns the view holder for a specific item on the list
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.photo_item, parent, false)
            val holder = PhotoItemViewHolder(itemView)
            // Each holder keeps the channel reference it had at creation, so a channel assigned
            // later reaches only holders created afterwards.
            holder.clickChannel = clickChannel
            return holder
        }

        //return the size of the photo list
        override fun getItemCount(): Int {
            return listOfPhotos.size
        }

        //Binds each photo in the ArrayList to a view
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

            val recyclerViewHolder = (viewHolder as PhotoItemViewHolder)
            // The select channel is reapplied on every bind, so a recycled holder always has the
            // adapter's current channel.
            recyclerViewHolder.setSelectChannel(selectChannel)

            val item = listOfPhotos[position]
            recyclerViewHolder.bindView(item, position)

        }


        @SuppressLint("NotifyDataSetChanged")
        fun setPhotoList(listOfMovies: List<PhotoItem>) {


            // Replaces rather than appends, and redraws every row, since the new list may share
            // nothing with the old one.
            listOfPhotos.clear()
            this.listOfPhotos.addAll(listOfMovies)

            notifyDataSetChanged()

        }

        fun addPhotoList(listOfMovies: List<PhotoItem>) {


            val start = listOfPhotos.size
            this.listOfPhotos.addAll(listOfMovies)

            // Notifies only the appended range: with 10 items held and 3 added, rows 10 to 12 are
            // reported as inserted.
            notifyItemRangeInserted(start, listOfMovies.size)

        }


        /**
         * Returns a new list of the held photos minus those whose content URI string appears in
         * ignoreList; the adapter's own list is never changed here.
         */
        fun getPhotoList(ignoreList: ArrayList<String>): ArrayList<PhotoItem> {
            val result = arrayListOf<PhotoItem>()
            result.addAll(listOfPhotos.filter { notEmptyIgnoreList ->
                !ignoreList.contains(notEmptyIgnoreList.mediaUri.toString())
            })
            return result
        }





    }


    /**
     * The result arrives through GlobalLifeTimeModel.permissionStatus, filtered to this
     * permission. The loop keeps handling later results until the subscription closes, the scope
     * is cancelled, or a later request replaces it.
     */
    private suspend fun requestWriteAndInvoke(event: () -> Unit) {


        permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // Only one subscription is kept, so repeated requests do not leave several listeners each
        // running the callback.
        permissionJob?.cancel()
        permissionJob = launch {
            // Results for other permissions on the shared status channel are skipped by the check
            // below.
            GlobalLifeTimeModel.permissionStatus.openSubscription().consumeEach {
                if (it.first.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    when (it.second) {
                        GlobalLifeTimeModel.STATE.GRANTED -> {

                            // The callback runs in its own child coroutine, so the subscription
                            // loop goes on to the next result without waiting for it.
                            launch {
                                event()
                            }
                            Unit
                        }

                        // The permanent-refusal state shows the string resource, since asking
                        // again will not show a dialog.
                        GlobalLifeTimeModel.STATE.REALLY_DECLINED -> {
                            Toast.makeText(
                                requireContext(),
                                requireContext().resources.getString(R.string.permission_stroage_never_ask),
                                Toast.LENGTH_LONG
                            ).show()
                            Unit
                        }

                        else -> {
                            launch {
                               Toast.makeText( requireContext(), "No Permission", Toast.LENGTH_LONG).show()
                            }
                            Unit
                        }
                    }


                    Unit
                }


            }
        }


    }

    /**
     * Carries the grid position and file path captured when the item was bound; the fragment reads
     * position to choose the viewer's start image.
     */
    sealed class Event(val position: Int, val path: String) {

        class Click(position: Int, path: String) : Event(position, path)
        class LongClick(position: Int, path: String) : Event(position, path)
        class Download(position: Int, path: String) : Event(position, path)


    }
}
