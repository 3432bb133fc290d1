/*
 * Dialog built by chaining setters, then shown with showDialog. The setters only fill fields;
 * onCreateView inflates the common dialog layout and initView copies those fields into the views,
 * hiding each part whose value is missing. The positive button, the close cross and the space
 * around the card are the only ways out apart from back and outside taps, and each path ends in a
 * dismiss that allows state loss. Any pause also dismisses the dialog.
 */
package com.galvalio.imagesearch.ui

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.galvalio.imagesearch.R
import com.galvalio.imagesearch.databinding.CommonDialog02Binding
import com.galvalio.imagesearch.utils.showDialogFragmentAllowStateLoss
import com.bumptech.glide.Glide

/**
 * Fluent dialog on common_dialog_02: title, description, an image, an optional close cross and one
 * positive button. The setters only store values, which onCreateView applies.
 */
class DialogTemplate13 : DialogFragment() {
    /**
     * Set in onCreateView; initView returns early while it is null.
     */
    private var binding: CommonDialog02Binding? = null
    private var mTitleStr: String? = null
    private var mDescriptionStr: String? = null
    /**
     * 0 means no background; a non-zero value also keeps the image view visible when no image is
     * set.
     */
    private var mImageBackgroundId = 0
    private var mImageUrl: String? = null
    private var mImageId = 0
    private var mImageBytes: ByteArray? = null
    /**
     * false by default, so the cross appears only when a caller asks for it.
     */
    private var mCrossVisible = false
    private var mPositiveStr: String? = null
    private var mPositiveListener: DialogInterface.OnClickListener? = null
    private var mOnCancelListener: DialogInterface.OnCancelListener? = null

    // The close cross and the space around the card cancel the dialog.
    private val mCancelClickListener = View.OnClickListener {
        // The dialog is read before dismissing, so the listener still gets the DialogInterface.
        val d = dialog
        dismissAllowingStateLoss()
        // Dismissing does not call onCancel, so the listener is called here directly and runs once
        // per tap.
        if (d != null) mOnCancelListener?.onCancel(d)
    }

    fun setTitle(title: String) = apply { mTitleStr = title }

    fun setDescription(description: String) = apply { mDescriptionStr = description }

    fun setImageBackgroundResource(resId: Int) = apply { mImageBackgroundId = resId }

    /**
     * The image comes from the URL when it is not empty, else from the bytes, else from resId (0 is
     * none).
     */
    fun setImage(url: String?, resId: Int, bytes: ByteArray?) = apply {
        // All three are stored as given; initView picks one, so a caller can pass all three and
        // the URL wins.
        mImageUrl = url
        mImageId = resId
        mImageBytes = bytes
    }

    fun setCrossVisibility(visible: Boolean) = apply { mCrossVisible = visible }

    fun setPositiveButton(text: String, listener: DialogInterface.OnClickListener?) = apply {
        mPositiveStr = text
        mPositiveListener = listener
    }

    fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) = apply { mOnCancelListener = listener }

    fun showDialog(manager: FragmentManager?, tag: String?) = showDialogFragmentAllowStateLoss(manager, this, tag)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // container supplies layout params only; the dialog window adds the root itself.
        binding = CommonDialog02Binding.inflate(inflater, container, false)
        // initView runs on the fresh root before it is returned, so the stored values show on
        // first display.
        return binding?.root?.apply { initView() }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // setStyle comes before super.onCreateDialog, which builds the dialog with the style and
        // theme set here.
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog)
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#CC000000")))
        // Outside taps cancel the dialog and so reach onCancel and the cancel listener.
        dialog.setCanceledOnTouchOutside(true)
        // The listeners set through the setters are kept across configuration changes.
        retainInstance = true
        return dialog
    }

    override fun onPause() {
        super.onPause()
        // Any pause, such as the app going to the background, closes the dialog instead of keeping
        // it for later.
        dismissAllowingStateLoss()
    }

    private fun initView() {
        val b = binding ?: return
        b.title.text = mTitleStr
        b.title.visibility = if (mTitleStr.isNullOrEmpty()) View.GONE else View.VISIBLE
        b.content.text = mDescriptionStr
        b.content.visibility = if (mDescriptionStr.isNullOrEmpty()) View.GONE else View.VISIBLE

        b.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        if (mImageBackgroundId != 0) b.imageView.setBackgroundResource(mImageBackgroundId)
        when {
            // Example: an empty URL with a 10-byte array loads the bytes; an empty URL, no bytes
            // and resId 0 fall through to the last case.
            !mImageUrl.isNullOrEmpty() -> Glide.with(b.imageView).load(mImageUrl).into(b.imageView)
            mImageBytes?.isNotEmpty() == true -> Glide.with(b.imageView).load(mImageBytes).into(b.imageView)
            mImageId != 0 -> b.imageView.setImageResource(mImageId)
            // With a background resource set, no case matches and the view stays visible to show
            // that background.
            mImageBackgroundId == 0 -> b.imageView.visibility = View.GONE
        }

        b.ctaBtn.text = mPositiveStr
        // A null or empty label hides the button, so a dialog with no positive action has no
        // button.
        b.ctaBtn.visibility = if (mPositiveStr.isNullOrEmpty()) View.GONE else View.VISIBLE
        b.ctaBtn.setOnClickListener {
            // The listener runs before the dismiss; requireDialog throws if the dialog is already
            // gone.
            mPositiveListener?.onClick(requireDialog(), DialogInterface.BUTTON_POSITIVE)
            dismissAllowingStateLoss()
        }
        b.closeBtn.visibility = if (mCrossVisible) View.VISIBLE else View.GONE
        b.closeBtn.setOnClickListener(mCancelClickListener)
        // Taps on the outer space around the card cancel like the cross does.
        b.dialog02OuterSpace.setOnClickListener(mCancelClickListener)
        // The card consumes taps so that they do not reach the outer space behind it.
        b.cardView.setOnClickListener { }
    }

    override fun onCancel(dialog: DialogInterface) {
        // Back key and outside touches.
        super.onCancel(dialog)
        // Back and outside taps arrive here, so the cancel listener runs for them as well as for
        // the cross.
        mOnCancelListener?.onCancel(dialog)
    }
}
