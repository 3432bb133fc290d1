/*
 * Hosts a two-page tabbed pager in which each page is a GoogleSearchFragment: the first page
 * searches with GOOG and the second with PIN. Once the view lifecycle is started, a
 * SearchHistoryItem decoded from the "ITEM" argument is parked in pendingSearchItem. The pager
 * adapter then hands the matching saved history, serialised again, to the first page it creates
 * and clears that field. While the fragment is resumed, values taken from
 * GlobalLifeTimeModel.searchingNameNow switch the pager to the first page and are passed on to
 * searchingNameNowTab. Pages created so far are tracked so their keyboards can be hidden when the
 * fragment is hidden.
 */
package com.galvalio.imagesearch.ui.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed
import androidx.lifecycle.whenStarted
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.galvalio.imagesearch.CloudConfig
import com.galvalio.imagesearch.GlobalLifeTimeModel
import com.galvalio.imagesearch.R
import com.galvalio.imagesearch.SearchHistory
import com.galvalio.imagesearch.SearchHistoryItem
import com.galvalio.imagesearch.databinding.AllInOneSearchBinding
import com.galvalio.imagesearch.models.GoogleSearchModel
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.lang.reflect.Type
import java.util.HashMap

class AllInOneSearchFragment : Fragment(), CoroutineScope by MainScope() {

    private lateinit var viewBinding: AllInOneSearchBinding
    /**
     * Pages built by the pager adapter, keyed by position. A page created again for the same
     * position replaces the earlier entry, so onHiddenChanged reaches only the latest instance for
     * each position.
     */
    private val stateFgs: HashMap<Int, GoogleSearchFragment> = HashMap()

    /**
     * Set from the arguments just before the adapter is attached. The first createFragment call
     * consumes it and resets it to null, so every later page gets an empty bundle.
     */
    var pendingSearchItem: SearchHistoryItem? = null

    /**
     * Passing fg to FragmentStateAdapter makes the pages children of the host fragment and ties
     * them to its lifecycle. The adapter also reads and writes the host's stateFgs and
     * pendingSearchItem directly.
     */
    class AllInOnePagerAdapter(fa: FragmentActivity, val fg: AllInOneSearchFragment) :
        FragmentStateAdapter(fg) {
        override fun getItemCount(): Int = 2

        override fun createFragment(position: Int): Fragment {
            val fragment = GoogleSearchFragment()
            fg.stateFgs[position] = fragment

            //load data state, which is loaded before these fgs created; only the first created page gets it

            val bundle = Bundle()
            fg.pendingSearchItem?.let {

                // The pending item only supplies its text as a lookup key. The bundle carries the
                // stored SearchHistory entry, serialised by its own serial method, and nothing is
                // put when no history exists for that text.
                SearchHistory.getHistory(it.text)?.let { searchHistory ->
                    val historyJson: String?
                    historyJson = searchHistory.serial(searchHistory)
                    bundle.putString("ITEM", historyJson)
                }
            }
            // Cleared even when no history was found, so a search taken from the arguments is
            // applied at most once.
            fg.pendingSearchItem = null
            fragment.arguments = bundle

            // Position 0 searches with GOOG and position 1 with PIN.
            when (position) {
                0 -> {
                    fragment.searchType = GoogleSearchModel.SearchType.GOOG
                }
                1 -> {
                    fragment.searchType = GoogleSearchModel.SearchType.PIN
                }
                2 -> {
                    fragment.searchType = GoogleSearchModel.SearchType.GIPHY
                }
            }

            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {


        // This is launched before viewBinding is assigned below. whenStarted suspends the block
        // until the view lifecycle reaches STARTED, which happens after this method has returned
        // with the binding set.
        viewLifecycleOwner.lifecycleScope.launch {
            whenStarted {
                val searchItemJson = arguments?.getString("ITEM")
                var searchIn: SearchHistoryItem? = null
                if (searchItemJson != null) {
                    // The TypeToken gives Gson the target type. A null argument skips parsing and
                    // leaves searchIn null.
                    val listType: Type = object : TypeToken<SearchHistoryItem>() {}.type
                    try {
                        searchIn = Gson().fromJson(searchItemJson, listType)
                    } catch (e: Error) {

                    }
                }

                // Must be set before the adapter is attached, because createFragment reads it when
                // the first page is built.
                pendingSearchItem = searchIn

                viewBinding.pager.adapter = AllInOnePagerAdapter(requireActivity(), this@AllInOneSearchFragment)
                // Tab titles come from string resources: position 0 is the image tab and position
                // 1 the design tab.
                TabLayoutMediator(viewBinding.tabs, viewBinding.pager) { tab, position ->
                    when (position) {
                        0 -> {
                            tab.text = requireContext().resources.getString(R.string.tab_image)
                        }
                        1 -> {
                            tab.text = requireContext().resources.getString(R.string.tab_design)
                        }
                        2 -> {
                            tab.text = "高畫質"
                        }
                    }
                }.attach()

                CloudConfig.getString("MAIN_BOTTOM_AD_ID")
            }
        }

        viewBinding = AllInOneSearchBinding.inflate(inflater, container, false)
        return viewBinding.root
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // forward searches coming from home to the first tab
        lifecycleScope.launch {
            // whenResumed pauses this loop while the fragment is below RESUMED, so incoming values
            // wait until the fragment is resumed again.
            whenResumed {
                for (pair in GlobalLifeTimeModel.searchingNameNow) {
                    Logger.d("search history text from home $pair")
                    // Switches to page 0, the GOOG page, before passing the value on through
                    // searchingNameNowTab. offer does not suspend the loop.
                    viewBinding.pager.setCurrentItem(0)
                    GlobalLifeTimeModel.searchingNameNowTab.offer(pair)
                }
            }
        }

    }

    override fun onStart() {
        super.onStart()

    }

    /**
     * Only hiding is acted on: every page created so far gets hideKb, and showing the fragment
     * again does nothing extra.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            stateFgs.forEach {
                it.value.hideKb()
            }
        }

        super.onHiddenChanged(hidden)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

    }


}
