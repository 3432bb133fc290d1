/*
 * Builder collects the images, loader, container, overlay, padding and listeners; its show()
 * builds the viewer and shows it at once. The viewer is a black FrameLayout root holding a
 * ViewPager2, whose adapter reads the current images list at each bind, plus an optional overlay
 * view above it. The showing flag makes show and close run once each per cycle. Whether the root
 * sits in a container or a dialog is decided at show time, and setContainer can move an embedded
 * viewer later.
 */
package com.stfalcon.imageviewer

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.stfalcon.imageviewer.loader.ImageLoader

/**
 * A full-screen pager of images, one ImageView per page filled through the ImageLoader. It is shown
 * inside the given container, or else in a full-screen dialog. Page changes call the image-change
 * listener; dismiss, close and the back key call the dismiss listener.
 */
class StfalconImageViewer<T> private constructor(private val builder: Builder<T>) : IViewer<T> {

    /**
     * Replaced wholesale by updateImages; the adapter reads it at every bind and count.
     */
    private var images: List<T> = builder.images
    private var container: ViewGroup? = builder.container
    /**
     * Non-null only while shown in dialog mode; setContainer uses this to tell the two modes
     * apart.
     */
    private var dialog: Dialog? = null
    /**
     * Guards show and close so repeated calls do nothing and the dismiss listener runs once per
     * show.
     */
    private var showing = false

    private val root = FrameLayout(builder.context)
    private val pager = ViewPager2(builder.context)
    private val adapter = ImagesAdapter()

    init {
        root.setBackgroundColor(Color.BLACK)
        // The root takes the focus while shown, so the back key reaches it first.
        root.isFocusableInTouchMode = true
        // Both the down and the up event of the back key are consumed, but only the up event
        // closes the viewer; other keys pass on.
        root.setOnKeyListener { _, keyCode, event ->
            if (keyCode != KeyEvent.KEYCODE_BACK) return@setOnKeyListener false
            if (event.action == KeyEvent.ACTION_UP) dismiss()
            true
        }
        pager.adapter = adapter
        val pagerParams = FrameLayout.LayoutParams(MATCH, MATCH)
        // The padding becomes the pager's margins, so the black root shows around the images.
        builder.padding.let { pagerParams.setMargins(it[0], it[1], it[2], it[3]) }
        root.addView(pager, pagerParams)
        // Added after the pager, so the overlay is drawn above the images.
        builder.overlayView?.let {
            root.addView(it)
            it.visibility = if (builder.overlayStatus) View.VISIBLE else View.GONE
        }
        // The page-change callback is registered after this, so the start position is not reported
        // to the image-change listener.
        pager.setCurrentItem(builder.startPosition, false)
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                builder.imageChangeListener?.invoke(position)
            }
        })
    }

    /**
     * Every page is rebound with the new list; the current position is not reset here.
     */
    override fun updateImages(images: List<T>) {
        this.images = images
        adapter.notifyDataSetChanged()
    }

    /** A null list empties the viewer. */
    @JvmName("updateImagesOrEmpty")
    fun updateImages(images: List<T>?) = updateImages(images.orEmpty())

    /** There is no shared-element transition: the viewer fades in instead. */
    override fun updateTransitionImage(imageView: ImageView?) {}

    /**
     * Embedded mode needs both the flag and a container; with either missing the root goes into a
     * new full-screen dialog.
     */
    override fun show(isAnimated: Boolean) {
        if (showing) return
        showing = true
        val target = container
        if (builder.embeddedMode && target != null) {
            target.addView(root, MATCH, MATCH)
        } else {
            dialog = Dialog(builder.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
                setContentView(root)
                // Cancelling the dialog goes through close, so the flag is reset and the dismiss
                // listener runs.
                setOnCancelListener { close() }
                show()
            }
        }
        // Focus lets the root's key listener receive the back key.
        root.requestFocus()
        if (isAnimated) {
            root.alpha = 0f
            root.animate().alpha(1f).setDuration(FADE_MS).start()
        }
    }

    override fun dismiss() = close()

    /**
     * The root is removed from whichever parent holds it, container or dialog, so a later show can
     * add it again.
     */
    override fun close() {
        if (!showing) return
        showing = false
        (root.parent as? ViewGroup)?.removeView(root)
        dialog?.dismiss()
        dialog = null
        builder.dismissListener?.invoke()
    }

    override fun getCurrentPosition(): Int = pager.currentItem

    /**
     * Returns the item the pager actually settled on, which can differ from the requested one.
     */
    override fun setCurrentPosition(position: Int): Int {
        pager.setCurrentItem(position, false)
        return pager.currentItem
    }

    /**
     * The new container is always stored for the next show; in dialog mode the shown viewer does
     * not move.
     */
    override fun setContainer(container: ViewGroup) {
        this.container = container
        // A viewer already shown in a container moves to the new one.
        if (showing && dialog == null) {
            (root.parent as? ViewGroup)?.removeView(root)
            container.addView(root, MATCH, MATCH)
        }
    }

    /**
     * Pages are plain ImageViews built in code, with no layout file.
     */
    private inner class ImagesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val imageView = ImageView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(MATCH, MATCH)
                scaleType = ImageView.ScaleType.FIT_CENTER
                // With auto overlay, a tap on the image shows or hides the overlay.
                setOnClickListener {
                    val overlay = builder.overlayView
                    if (builder.autoOverlay && overlay != null) {
                        overlay.visibility = if (overlay.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                    }
                }
            }
            // No per-page state is held: the bind reads everything from the ImageView and images.
            return object : RecyclerView.ViewHolder(imageView) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val imageView = holder.itemView as ImageView
            // Clearing first keeps a recycled page from showing its previous image while the
            // loader works.
            imageView.setImageDrawable(null)
            builder.imageLoader.loadImage(imageView, images[position])
        }

        override fun getItemCount(): Int = images.size
    }

    /**
     * A null context fails at once with a NullPointerException; a null image list becomes empty.
     */
    class Builder<T>(context: Context?, images: List<T>?, internal val imageLoader: ImageLoader<T>) {
        internal val context: Context = context!!
        internal val images: List<T> = images.orEmpty()
        internal var startPosition = 0
        internal var container: ViewGroup? = null
        /**
         * On by default, so giving a container is enough to embed the viewer.
         */
        internal var embeddedMode = true
        internal var padding = intArrayOf(0, 0, 0, 0)
        internal var overlayView: View? = null
        internal var autoOverlay = false
        /**
         * On by default: the overlay is visible when the viewer opens.
         */
        internal var overlayStatus = true
        internal var imageChangeListener: ((Int) -> Unit)? = null
        internal var dismissListener: (() -> Unit)? = null

        fun withStartPosition(position: Int) = apply { startPosition = position }

        /** The viewer is shown inside this view; without one it opens in a full-screen dialog. */
        fun withContainer(container: ViewGroup?) = apply { this.container = container }

        /** false opens the full-screen dialog even when a container is given. */
        fun withEmbeddedMode(embedded: Boolean) = apply { embeddedMode = embedded }

        /** Space in pixels kept free around the images, e.g. for the overlay's buttons. */
        fun withContainerPaddingPixels(start: Int, top: Int, end: Int, bottom: Int) =
            apply { padding = intArrayOf(start, top, end, bottom) }

        /** A view laid over the images; it must have no parent. */
        fun withOverlayView(view: View?) = apply { overlayView = view }

        /** true: a tap on the image shows or hides the overlay. */
        fun withAutoOverlay(auto: Boolean) = apply { autoOverlay = auto }

        /** Whether the overlay is visible when the viewer opens. */
        fun withOverlayStatus(visible: Boolean) = apply { overlayStatus = visible }

        fun withImageChangeListener(listener: (position: Int) -> Unit) = apply { imageChangeListener = listener }

        fun withDismissListener(listener: () -> Unit) = apply { dismissListener = listener }

        /** Builds the viewer and shows it. */
        fun show(isAnimated: Boolean = true) = StfalconImageViewer(this).also { it.show(isAnimated) }
    }

    private companion object {
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        const val FADE_MS = 200L
    }
}
