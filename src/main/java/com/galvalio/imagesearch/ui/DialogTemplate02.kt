package com.galvalio.imagesearch.ui

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.galvalio.imagesearch.R
import com.galvalio.imagesearch.databinding.CommonDialog02Binding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class DialogTemplate02 : DialogFragment(), DialogInterface.OnShowListener {
    private var binding: CommonDialog02Binding? = null
    private var mTitleStr: String? = null
    private var mContentStr: String? = null
    private var mCTAButtonStr: String? = null
    private var mCTACustomClickListener: DialogInterface.OnClickListener? = null

    private val mCancelClickListener =
        View.OnClickListener {
            // dismiss does not trigger onCancel, so the cancel listener is called here exactly
            // once for the close button and the outer-space tap.
            dismissAllowingStateLoss()
            mOnCancelListener?.onCancel(dialog)
        }
    private var mOnCancelListener: DialogInterface.OnCancelListener? = null
    private var mOnShowListener: DialogInterface.OnShowListener? = null
    private var mImageDrawable: Drawable? = null
    private var mImageUrlStr: String? = null
    private var mBuilder: Builder? = null


    /**
     * Call DialogFragment's onCreateView().
     *
     * @return The root View.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = CommonDialog02Binding.inflate(inflater, container, false)
        return binding?.root?.apply {
            initView(this)
        }
    }

    /**
     * Call DialogFragment's onCreateDialog().
     *
     * @return A Dialog Object.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // setStyle is called here, before super.onCreateDialog, so the no-frame style and theme
        // are in place when the base class builds the Dialog.
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog)
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Uses the builder's color, or 80% opaque black when no builder is set. The CC alpha byte
        // is 204/255.
        dialog.window?.setBackgroundDrawable(ColorDrawable(sBuilder?.mBackgroundColor ?: Color.parseColor("#CC000000")))
        dialog.setOnShowListener(this@DialogTemplate02)
        dialog.setCanceledOnTouchOutside(true)
        // The same fragment instance is kept across configuration changes, so fields set through
        // the setters survive a rotation.
        this@DialogTemplate02.retainInstance = true
        return dialog
    }

    override fun onPause() {
        super.onPause()
        // The dialog never outlives a pause. It is dismissed with state loss allowed because
        // onPause may run after state is saved.
        dismissAllowingStateLoss()
    }

    /**
     * Initialize Custom Dialog View.
     *
     * @param view Inflater View for initializing.
     */
    private fun initView(view: View) {
        binding?.imageView?.apply {
            setImageDrawable(mImageDrawable)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        binding?.content?.apply {
            if (!TextUtils.isEmpty(mContentStr)) setText(mContentStr)
        }
        binding?.ctaBtn?.apply {
            // The builder block below may hide this again when the builder's mCTATextId is 0 and
            // no button text was set on this fragment.
            visibility = View.VISIBLE
            setOnClickListener {
                mCTACustomClickListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                dismissAllowingStateLoss()
            }
        }
        binding?.closeBtn?.apply {
            visibility = View.VISIBLE
            setOnClickListener(mCancelClickListener)
        }
        binding?.dialog02OuterSpace?.apply {
            setOnClickListener(mCancelClickListener)
        }
        binding?.cardView?.apply {
            // The empty listener makes the card consume taps, so taps on it do not reach views
            // behind it, such as dialog02OuterSpace, which cancels.
            setOnClickListener { }
        }
        // Set Title
        if (!TextUtils.isEmpty(mTitleStr)) {
            binding?.title?.apply {
                setText(mTitleStr)
                visibility = View.VISIBLE
            }
        } else if (!TextUtils.isEmpty(sBuilder?.mTitleString)) {
            binding?.title?.apply {
                text = sBuilder?.mTitleString
                visibility = View.VISIBLE
            }
        } else {
            // Set Title from Builder
            if (sBuilder != null && sBuilder!!.mTitleId == 0) binding?.title?.visibility =
                View.GONE else if (sBuilder != null) setTitle(sBuilder!!.mTitleId)
        }

        // Set Content
        if (!TextUtils.isEmpty(mContentStr)) {
            binding?.content?.apply {
                setText(mContentStr)
                visibility = View.VISIBLE
            }
        } else if (!TextUtils.isEmpty(sBuilder?.mDescriptionString)) {
            binding?.content?.apply {
                text = sBuilder?.mDescriptionString
                visibility = View.VISIBLE
            }
        } else {
            // Set Content from Builder
            if (sBuilder != null && sBuilder!!.mDescriptionId == 0) binding?.content?.visibility =
                View.GONE else if (sBuilder != null) setContent(sBuilder!!.mDescriptionId)
        }

        // Set Builder
        if (sBuilder != null) {
            // Set Image
            setImageRes(sBuilder!!.mImageId)
            setImageBackgroundRes(sBuilder!!.mImageBackgroundId)
            setImageScaleType(sBuilder!!.mScaleType)
            // Set CTA Button
            setCTAButton(
                sBuilder!!.mCTATextId,
                sBuilder!!.mCTAButtonGradientColorStart,
                sBuilder!!.mCTAButtonGradientColorEnd,
                sBuilder!!.mCTAClickListener ?: mCTACustomClickListener,
            )
            // This runs after setCTAButton, so a non-null background resource replaces the
            // gradient.
            setCTAButtonBg(sBuilder!!.mCTAButtonBgRes)
            // Set Close Button; a listener set on this fragment stays when the builder has none
            setOnCancelListener(sBuilder!!.mCancelListener ?: mOnCancelListener)
            // Set On Show Listener
            setOnShowListener(sBuilder!!.mShowListener ?: mOnShowListener)
        }
        // Button text and image URL set on this fragment before its view existed
        if (!TextUtils.isEmpty(mCTAButtonStr)) binding?.ctaBtn?.apply {
            text = mCTAButtonStr
            visibility = View.VISIBLE
        }
        mImageUrlStr?.takeIf { it.isNotEmpty() }?.let {
            binding?.imageView?.visibility = View.VISIBLE
            setImageViewUrl(it)
        }
    }

    /**
     * Define Custom Title from a string resource.
     *
     * @param resId Title string ID, or 0 to hide the title.
     */
    fun setTitle(resId: Int) {
        // Before onCreateView the binding is null, so this call has no effect. Only the String
        // overloads store a value that initView applies later.
        binding?.title?.apply {
            if (resId == 0) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                setText(resId)
            }
        }
    }

    /**
     * Define Custom Title String.
     *
     * @param title Title String.
     */
    fun setTitle(title: String) {
        mTitleStr = title
        binding?.title?.apply {
            setText(title)
        }
    }

    /**
     * Define CustomContent String.
     *
     * @param resId Content string ID that you want to display.
     */
    fun setContent(resId: Int) {
        binding?.content?.apply {
            if (resId == 0) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                setText(resId)
            }
        }
    }

    fun setContent(content: String) {
        mContentStr = content
        binding?.content?.apply {
            setText(content)
        }
    }

    /**
     * Define Custom Image Resource.
     */
    fun setImageRes(resId: Int) {
        binding?.imageView?.apply {
            if (resId == 0) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                setImageResource(resId)
            }
        }
    }

    /**
     * Define Custom Image Background Resource.
     */
    fun setImageBackgroundRes(resId: Int) {
        binding?.imageView?.apply {
            if (resId != 0) setBackgroundResource(resId)
        }
    }

    /**
     * This changes only a view that already exists. initView resets the scale type from the
     * builder when one is present.
     */
    fun setImageScaleType(scaleType: ImageView.ScaleType) {
        binding?.imageView?.apply {
            this.scaleType = scaleType
        }
    }

    fun setImageViewUrl(url: String) {
        mImageUrlStr = url
        binding?.imageView?.apply {
            this.takeIf {
                !mImageUrlStr.isNullOrEmpty() && mImageUrlStr!!.isNotEmpty()
            }?.let {
                Glide.with(it)
                    .asBitmap()
                    .load(mImageUrlStr)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(it)
            }
        }
    }

    /**
     * Define Custom Button String.
     */
    fun setCTAButton(
        resId: Int,
        gradientColorStart: Int?,
        gradientColorEnd: Int?,
        listener: DialogInterface.OnClickListener?,
    ) {
        binding?.ctaBtn?.apply {
            if (resId == 0) { // resId default is 0 in Builder
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                setText(resId)
                // The gradient is drawn left to right and only when both colors are given.
                // Otherwise the layout's background stays.
                if (gradientColorStart != null && gradientColorEnd != null) {
                    background =
                        GradientDrawable(
                            GradientDrawable.Orientation.LEFT_RIGHT,
                            intArrayOf(gradientColorStart, gradientColorEnd),
                        )
                }
            }
            // The listener is stored even when the button is hidden by a 0 resId.
            mCTACustomClickListener = listener
        }
    }

    fun setCTAButtonBg(resId: Int?) {
        // A null resId leaves the current background unchanged.
        resId?.let {
            binding?.ctaBtn?.apply {
                ViewCompat.setBackground(
                    this,
                    ResourcesCompat.getDrawable(
                        resources,
                        it,
                        null,
                    ),
                )
            }
        }
    }

    fun setCTAContent(ctaContent: String) {
        mCTAButtonStr = ctaContent

        binding?.ctaBtn?.apply {
            text = mCTAButtonStr
        }
    }

    fun setCTAClickListener(listener: DialogInterface.OnClickListener?) {
        mCTACustomClickListener = listener
    }

    fun setImageDrawable(d: Drawable) {
        mImageDrawable = d
        binding?.imageView?.apply {
            setImageDrawable(mImageDrawable)
        }
    }

    fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        // The close button is shown whenever this is called, even with a null listener.
        binding?.closeBtn?.apply { visibility = View.VISIBLE }// close view make it visible while call setOnCancelListener() method
        mOnCancelListener = listener
    }

    fun setOnShowListener(listener: DialogInterface.OnShowListener?) {
        mOnShowListener = listener
    }

    /**
     * The dialog registers this fragment as its show listener in onCreateDialog. This forwards the
     * event to the listener set by the caller.
     */
    override fun onShow(dialog: DialogInterface) {
        mOnShowListener?.onShow(dialog)
    }

    override fun onCancel(dialog: DialogInterface) {
        // This runs for the back key and for outside touches, because
        // setCanceledOnTouchOutside(true) is set. The close button bypasses this path.
        super.onCancel(dialog)
        mOnCancelListener?.onCancel(dialog)
    }

    /**
     * Free defined custom listener.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding?.ctaBtn?.apply {
            setOnClickListener(null)
        }
        mCTACustomClickListener = null
        // The shared builder is cleared only while it is this dialog's own, so a dialog created
        // after this one keeps its builder.
        if (sBuilder === mBuilder) sBuilder = null
    }

    companion object {
        /**
         * use as tag about DialogFragment
         */
        const val TAG: String = "DialogTemplate02"

        /**
         * temp static, it's only static ondestroy, after that it can be free
         */
        private var sBuilder: Builder? = null

        /**
         * Return a new instance of this class with the given builder.
         *
         * @param builder User defined Builder.
         */
        private fun getInstance(builder: Builder): DialogTemplate02 {
            // All instances share this one static slot, so each create() replaces the builder that
            // any not-yet-created dialog would read. Whichever dialog builds its view next applies
            // the latest builder.
            sBuilder = builder
            return DialogTemplate02().apply { mBuilder = builder }
        }
    }

    class Builder {
        /**
         * This is the same default as in onCreateDialog: black at 80% opacity.
         */
        internal var mBackgroundColor: Int = Color.parseColor("#CC000000")
        /**
         * Resource IDs default to 0, which the dialog treats as "hide this view".
         */
        internal var mTitleId: Int = 0
        internal var mTitleString = ""
        internal var mDescriptionId: Int = 0
        internal var mDescriptionString = ""
        internal var mImageId: Int = 0
        internal var mImageBackgroundId: Int = 0
        internal var mScaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP
        internal var mCTATextId: Int = 0
        internal var mCTAButtonBgRes: Int? = null
        internal var mCTAButtonGradientColorStart: Int? = null
        internal var mCTAButtonGradientColorEnd: Int? = null
        internal var mCTAClickListener: DialogInterface.OnClickListener? = null
        internal var mCancelListener: DialogInterface.OnCancelListener? = null
        internal var mShowListener: DialogInterface.OnShowListener? = null
        private var mDialog: DialogTemplate02? = null

        fun setBackgroundColor(backgroundColor: Int): Builder {
            mBackgroundColor = backgroundColor
            return this
        }

        /**
         * Define Title Text.
         *
         * @param resId String ID that you want to display.
         */
        fun setTitle(resId: Int): Builder {
            this.mTitleId = resId
            return this
        }

        fun setTitle(strTitle: String): Builder {
            this.mTitleString = strTitle
            return this
        }

        /**
         * Define Description Text.
         *
         * @param resId String ID that you want to display.
         */
        fun setDescription(resId: Int): Builder {
            this.mDescriptionId = resId
            return this
        }

        fun setDescription(strContent: String): Builder {
            this.mDescriptionString = strContent
            return this
        }

        /**
         * Define Image.
         *
         * @param resId Image ID that you want to display.
         */
        fun setImage(resId: Int): Builder {
            this.mImageId = resId
            return this
        }

        /**
         * Define Image Background.
         *
         * @param resId Image Background ID that you want to display.
         */
        fun setImageBackground(resId: Int): Builder {
            this.mImageBackgroundId = resId
            return this
        }

        fun setImageScaleType(scaleType: ImageView.ScaleType): Builder {
            this.mScaleType = scaleType
            return this
        }

        /**
         * Define Button Text And OnClickListener.
         *
         * @param resId    String ID that you want to display.
         * @param listener Button Event OnClick Listener.
         */
        fun setCTAButton(
            resId: Int,
            listener: DialogInterface.OnClickListener?,
        ): Builder {
            this.mCTATextId = resId
            this.mCTAClickListener = listener
            return this
        }

        fun setCTAButton(
            resId: Int,
            colorStart: Int,
            colorEnd: Int,
            listener: DialogInterface.OnClickListener?,
        ): Builder {
            this.mCTATextId = resId
            this.mCTAButtonGradientColorStart = colorStart
            this.mCTAButtonGradientColorEnd = colorEnd
            this.mCTAClickListener = listener
            return this
        }

        fun setCTAButtonBg(resId: Int): Builder {
            this.mCTAButtonBgRes = resId
            return this
        }

        /**
         * Define Close Button with OnCancelListener.
         *
         * @param listener Cancel Event OnClick Listener.
         * @return Builder Object.
         */
        fun setOnCancelListener(listener: DialogInterface.OnCancelListener?): Builder {
            this.mCancelListener = listener
            return this
        }

        fun setOnShowListener(listener: DialogInterface.OnShowListener?): Builder {
            this.mShowListener = listener
            return this
        }

        /**
         * Pass Builder Object and return DialogFragment instance.
         *
         * @return A DialogFragment instance.
         */
        fun create(): DialogTemplate02 {
            // Each call builds a new fragment and points the shared builder at this Builder.
            return getInstance(this)
        }

        /**
         * Create the dialog fragment once, show it with manager under tag, and return it.
         */
        fun show(
            manager: FragmentManager,
            tag: String,
        ): DialogTemplate02 {
            // Repeated calls on one Builder return the same instance rather than creating and
            // showing a new one.
            if (mDialog == null) {
                mDialog = create()
                mDialog!!.show(manager, tag)
            }
            return mDialog!!
        }
    }
}
