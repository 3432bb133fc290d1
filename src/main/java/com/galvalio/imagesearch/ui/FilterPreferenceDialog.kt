/*
 * Dialog that offers four search item types and preselects the one last stored. Picking a type
 * stores its name, closes the dialog and sends a signal on typeUpdateChannel. The choice is kept
 * only in the persisted preference, not in the signal.
 */
package com.galvalio.imagesearch.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.galvalio.imagesearch.MyApp
import com.galvalio.imagesearch.databinding.FilterPrefBinding
import com.galvalio.imagesearch.models.GoogleSearchModel
import com.galvalio.imagesearch.utils.sharedpreferences.Preference

import kotlinx.coroutines.channels.Channel

/*
user can have 4 choices of item type -> Clip, Line, Gif, Any
Only when one choice is selected, it is stored and the main UI is notified through typeUpdateChannel
 */

class FilterPreferenceDialog: DialogFragment() {

    /**
     * Holds a SearchItemType name under FILTER_ITEM_TYPE; the default "none" matches no type, so
     * Any is preselected.
     */
    private var lastItemType by Preference(MyApp.app!!.context!!, "FILTER_ITEM_TYPE", "none")
    private lateinit var viewBinding: FilterPrefBinding
    /**
     * Stays null unless the host sets it before a choice is made; until then choices are stored
     * but not signalled.
     */
    var typeUpdateChannel: Channel<Int>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewBinding = FilterPrefBinding.inflate(inflater, container, false)

        // Any unknown stored value falls through to checking Any.
        if (lastItemType == GoogleSearchModel.SearchItemType.TypeClip.name) {
            viewBinding.typeClip.isChecked = true
        } else if (lastItemType == GoogleSearchModel.SearchItemType.TypeLine.name) {
            viewBinding.typeLine.isChecked = true
        } else if (lastItemType == GoogleSearchModel.SearchItemType.TypeGif.name) {
            viewBinding.typeGif.isChecked = true
        } else {
            viewBinding.typeAny.isChecked = true
        }

        // Listeners are attached after the preselection above, so that initial check neither
        // stores nor dismisses. Picking the choice already checked does nothing and leaves the
        // dialog open.
        viewBinding.typeClip.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Written before the signal so a receiver reading the preference sees the new
                // type.
                lastItemType = GoogleSearchModel.SearchItemType.TypeClip.name
                // Dismisses even if the host has already saved its state.
                dismissAllowingStateLoss()
                // Always sends 0; the value carries no type.
                typeUpdateChannel?.offer(0)
            }
        }

        viewBinding.typeLine.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                lastItemType = GoogleSearchModel.SearchItemType.TypeLine.name
                dismissAllowingStateLoss()
                typeUpdateChannel?.offer(0)
            }
        }

        viewBinding.typeGif.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                lastItemType = GoogleSearchModel.SearchItemType.TypeGif.name
                dismissAllowingStateLoss()
                typeUpdateChannel?.offer(0)
            }
        }

        viewBinding.typeAny.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                lastItemType = GoogleSearchModel.SearchItemType.TypeAny.name
                dismissAllowingStateLoss()
                typeUpdateChannel?.offer(0)
            }
        }
        return viewBinding.root
    }
}
